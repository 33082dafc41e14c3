package org.lorvenor

/**
 * Looks item definitions up by id in the game cache: the config index (Paths code A, 2), the items group
 * (code F, 10), one file per item. A noted item takes its base item's name, price and membership.
 */
class Context {
    fun getDefinition(id: Int): DefinitionData? =
        DefinitionLoader().parse(id, readFile(Paths.getCodeA(), Paths.getCodeF(), id)) { getDefinition(it) }

    companion object {
        /** How lookups read a cache file (index, group, file): CacheLoader over the folder Paths names. */
        @JvmStatic
        var readFile: (Int, Int, Int) -> ByteArray = CacheLoader()::readFile

        /** Flag holder Launcher tests: non-zero lets it print. */
        @JvmStatic
        var nextId: Int = 1
    }
}
