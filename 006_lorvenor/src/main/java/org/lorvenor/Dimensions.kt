package org.lorvenor

/** A file of a group: its id (width) and name hash (height) from the reference table, and its bytes once CacheGroup splits the group. */
class Dimensions {
    var width: Int = 0
    var height: Int = 0
    internal var bytes: ByteArray? = null

    fun getData(): ByteArray? = bytes
}
