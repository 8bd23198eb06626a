@file:Suppress("DEPRECATION_ERROR", "TYPEALIAS_EXPANSION_DEPRECATION_ERROR")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

/**
 * A NodeParent that also accepts a Binding through attach.
 */
interface HandlerBinding : NodeParent {
    fun attach(binding: Binding)
}
