package org.lorvenor

/** A looked-up cache entry with a name (Launcher2 prints it). */
interface Entry {
    val name: String?
}
