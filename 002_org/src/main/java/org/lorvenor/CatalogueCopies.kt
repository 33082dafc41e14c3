package org.lorvenor

/** The source of the picker's list: the catalogue's scripts. */
object NodeSource {
    fun all(): List<FlaggedItem> = ScriptCatalogue.loadScripts()
}

/** The picker's list item: a listed script as the catalogue gave it. */
class TreeNodeImpl(val node: FlaggedItem, val source: FlaggedItem) : FlaggedItem by node

/** The saved profiles `selectItem` loads (`SettingsProfiles().getSettings`). */
class ProfileLoader {
    fun loadItems(): List<ItemOption> = SettingsProfiles().getSettings("")
}

/** A profile's name. */
val SettingsProfile.name: String? get() = label

/** The profile loader on the dialog state. */
val StateHolder.current: ProfileLoader get() = ProfileLoader()
