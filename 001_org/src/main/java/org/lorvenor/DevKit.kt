package org.lorvenor

import hooks.FlagHolder

/**
 * Holds the client and the modules built on top of it.
 */
class DevKit(val client: Client) {

    val modules: MutableList<Checker> = mutableListOf()

    init {
        val entry = ToolbarSlots.getSlots()

        modules.add(ChatModule(client))
        modules.add(InventoryModule(client))
        modules.add(WorldModule(client))
        modules.add(InterfaceTreeView(client))
        if (entry != null) FlagHolder.process(arrayOfNulls<String>(1))
    }
}
