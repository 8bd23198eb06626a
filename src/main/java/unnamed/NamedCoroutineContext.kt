package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class NamedCoroutineContext protected constructor() : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<NamedCoroutineContext>

    /**
     * equals, hashCode and toString all read name, so each throws if it has not been set yet.
     */
    lateinit var name: String

    /**
     * Returns `true` if this element is equal to the [other] element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NamedCoroutineContext) return false

        // Equality uses only name, so two elements with the same name count as equal.
        return name == other.name
    }

    /**
     * Returns a hash code value for this object.
     */
    override fun hashCode(): Int = name.hashCode()

    /**
     * Returns a string representation of this object.
     */
    override fun toString(): String = "CoroutineName($name)"
}
