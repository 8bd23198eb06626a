package unnamed

import java.util.regex.MatchResult
import java.util.regex.Matcher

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
internal val Iterable<RegexOption>.value: Int
    get() = fold(0) { acc, option -> acc or option.value }

/** The kotlin.text.MatchResult of the matcher's current match. */
private class MatcherMatchResult(private val matcher: Matcher, private val input: CharSequence) : kotlin.text.MatchResult {
    override val range: IntRange get() = matcher.start() until matcher.end()
    override val value: String get() = matcher.group()
    override val groupValues: List<String> get() = (0..matcher.groupCount()).map { matcher.group(it) ?: "" }
    override val groups: MatchGroupCollection = object : AbstractCollection<MatchGroup?>(), MatchGroupCollection {
        override val size: Int get() = matcher.groupCount() + 1
        override fun iterator(): Iterator<MatchGroup?> = (0 until size).map { get(it) }.iterator()
        override fun get(index: Int): MatchGroup? = matcher.group(index)?.let { MatchGroup(it, matcher.start(index) until matcher.end(index)) }
    }

    override fun next(): kotlin.text.MatchResult? {
        val from = matcher.end() + if (matcher.end() == matcher.start()) 1 else 0
        return if (from <= input.length) matcher.pattern().matcher(input).findNext(from, input) else null
    }
}
