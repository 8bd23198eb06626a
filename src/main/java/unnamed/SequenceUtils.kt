/*
 * Open subclass of the standard library's sequence facade class, adding nothing of its own.
 */
package unnamed

open class SequenceUtils : SequencesKt__SequencesKt()
