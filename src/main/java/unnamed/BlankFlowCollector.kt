package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Has no members. It only provides a FlowCollector instance.
 */
internal abstract class BlankFlowCollector<T> : FlowCollector<T>
