/*
 * An abstract Flow of Int values that adds no members of its own.
 */
package unnamed

import kotlinx.coroutines.flow.Flow

abstract class IntFlow : Flow<Int>
