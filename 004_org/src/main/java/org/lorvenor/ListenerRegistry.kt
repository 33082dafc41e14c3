package org.lorvenor

import java.util.concurrent.CopyOnWriteArrayList

/** The listeners that the print streams hand each printed value to (001/004 `listeners()`, 004 `printListeners()`). */
object ListenerRegistry {
    private val registered = CopyOnWriteArrayList<(Any?) -> Unit>()

    @JvmStatic fun listeners(): MutableList<(Any?) -> Unit> = registered

    @JvmStatic fun printListeners(): List<(Any?) -> Unit> = registered
}
