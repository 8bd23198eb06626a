/*
 * Abstract FlowCollector base that declares no members of its own.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

abstract class NoOpMarker<T> : FlowCollector<T>
