package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * Declares no members, so it holds no state.
 * Has no members. It only provides a FlowCollector instance.
 */
internal abstract class EmptyFlowCollector : FlowCollector<Any>
