/*
 * Collection helpers: copying an array into an Array<Any?>, wrapping one element as a list, and a
 * list builder that createListBuilder makes and unwrapBuilder freezes into a List.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.collections.builders.ListBuilder

internal fun <T> copyToArrayOfAny(elements: Array<out T>, isVarargs: Boolean): Array<out Any?> {
    // Only a varargs array whose runtime type is exactly Array<Any?> is returned uncopied.
    if (isVarargs && elements.javaClass == Array<Any?>::class.java) return elements
    return java.util.Arrays.copyOf(elements, elements.size, Array<Any?>::class.java)
}

@PublishedApi
internal fun <E> unwrapBuilder(builder: MutableList<E>): List<E> = (builder as ListBuilder<E>).build()

@PublishedApi
internal fun <E> createListBuilder(): MutableList<E> = ListBuilder()

internal fun <T> singletonList(element: T): List<T> = java.util.Collections.singletonList(element)
