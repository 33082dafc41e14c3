package org.lorvenor

/** 002's source of the picker's list: the catalogue's scripts (CONCEPTS §6). */
object NodeSource {
    fun all(): List<FlaggedItem> = ScriptCatalogue.loadScripts()
}

/** 002's list item: a listed script as the catalogue gave it. */
class TreeNodeImpl(val node: FlaggedItem, val source: FlaggedItem) : FlaggedItem by node

/** The saved profiles 002 `selectItem` loads (= 004's `SettingsProfiles().getSettings`). */
class ProfileLoader {
    fun loadItems(): List<ItemOption> = SettingsProfiles().getSettings("")
}

/** A profile's name as 002 reads it. */
val SettingsProfile.name: String? get() = label

/** 002's profile loader on the dialog state. */
val StateHolder.current: ProfileLoader get() = ProfileLoader()
