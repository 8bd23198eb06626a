/*
 * Appends any value to an Appendable, using the transform if given, then character types as they
 * are, else toString().
 */
package unnamed

internal fun <T> Appendable.appendElement(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        element is CharSequence? -> append(element)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}
