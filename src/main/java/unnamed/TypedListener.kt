package unnamed

import kotlinx.coroutines.flow.Flow

/**
 * Adds no members to Flow; it only gives that flow a distinct internal type.
 */
internal interface TypedListener<T> : Flow<T> {
}
