package org.lorvenor

/** Flag holder read by CacheLoader and ReferenceTable: mode() non-zero, the rest dead. */
object CacheStats {
    private var count = 0

    @JvmStatic
    fun mode(): Int = 1

    @JvmStatic
    fun attempts(): Int = count

    @JvmStatic
    fun record(value: Int) {
        count = value
    }
}
