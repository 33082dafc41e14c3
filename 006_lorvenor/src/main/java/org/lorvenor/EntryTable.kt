package org.lorvenor

/** Launcher2's item lookup by id (see Context). */
class EntryTable {
    fun get(id: Int): Entry? = Context().getDefinition(id)
}
