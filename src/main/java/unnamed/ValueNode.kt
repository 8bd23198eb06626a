/*
 * Node giving a string value, a next node, a range and tags.
 */
package unnamed

interface ValueNode {

    fun next (): ValueNode

    val value: String

    fun getMeta(): IntRange

    fun getTags() : List<String>
}
