/*
 * Wraps any value, null included, and prints it as "Empty[...]", for example "Empty[null]".
 */
package unnamed

class EmptyValue(val value: Any?) {
    override fun toString(): String {
        return "Empty[$value]"
    }
}
