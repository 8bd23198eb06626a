package unnamed

// The types ItemStore, JsonCallback and ClassNames name; nothing else in the app uses them, and
// their users call no member of them.
class StoredItem

class ItemRecord

interface ItemCallback

class SettingsEntry

class SettingsGroup
