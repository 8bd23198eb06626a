package unnamed

import kotlinx.coroutines.flow.Flow

/**
 * Flow whose payload type is Nothing?, so only null can be carried.
 */
abstract class EmptyListener : Flow<Nothing?>
