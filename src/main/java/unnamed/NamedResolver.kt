/*
 * A Resolvable whose nameOf throws NullPointerException on every call.
 */
package unnamed

class NamedResolver : Resolvable {

    fun nameOf(name: ResolvableName): String {
        throw NullPointerException()
    }
}
