package unnamed

/**
 * Adds no members to ChannelBase.
 */
interface ReceiveOnlyChannel<E> : ChannelBase<E>
