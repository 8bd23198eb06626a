@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.util.regex.MatchResult
import java.util.regex.Matcher
import kotlin.text.MatcherMatchResult

/**
 * Performs find operation with this [Matcher] and returns its result or null if nothing found.
 */
internal fun Matcher.findNext(from: Int, input: CharSequence): kotlin.text.MatchResult? {
    // find(from) resets the matcher, then searches from index from.
    return if (find(from)) MatcherMatchResult(this, input) else null
}

/**
 * Performs match operation with this [Matcher] and returns its result or null if input doesn't match.
 */
internal fun Matcher.matchWhole(input: CharSequence): kotlin.text.MatchResult? {
    // matches() succeeds only if the whole input matches, unlike find.
    return if (matches()) MatcherMatchResult(this, input) else null
}

/**
 * Returns range in this [MatchResult].
 */
internal val MatchResult.range: IntRange
    get() = start() until end()

/**
 * Returns range of the captured group by given `groupIndex`.
 */
internal fun MatchResult.groupRange(groupIndex: Int): IntRange {
    // A group that took no part in the match has start and end of -1, which gives the empty range
    // -1 until -1.
    return start(groupIndex) until end(groupIndex)
}

/**
 * Combines the values of all options into one bit mask.
 */
internal val Iterable<MatchOption>.value: Int
    get() = fold(0) { acc, option -> acc or option.value }
