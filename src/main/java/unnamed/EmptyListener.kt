package unnamed

/**
 * CommandFlow whose payload type is Nothing?, so only null can be carried.
 */
class EmptyListener : CommandFlow<Nothing?>
