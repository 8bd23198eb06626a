package unnamed

import kotlinx.coroutines.flow.Flow

/**
 * No members of its own; everything comes from Flow<Long>.
 */
abstract class LongFlow : Flow<Long>
