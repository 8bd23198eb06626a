/*
 * Holds the canonical names of SettingsEntry and SettingsGroup, computed once on first access.
 */
package unnamed

object ClassNames {
    val entryClassName = SettingsEntry::class.java.canonicalName as String
    val groupClassName = SettingsGroup::class.java.canonicalName as String
}
