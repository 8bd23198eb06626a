package unnamed

import kotlinx.coroutines.flow.Flow

/**
 * Declares no members, so it holds no state.
 * Has no members. It only provides a Flow instance.
 */
internal abstract class BlankFlow<T> : Flow<T>
