package unnamed

/**
 * CommandFlow whose payload type is Nothing?, so only null can be carried.
 */
abstract class EmptyListener : CommandFlow<Nothing?>
