package org.lorvenor

/** A file of a group: its id and name hash from the reference table, and its bytes once CacheGroup splits the group. */
class GroupFile {
    var fileId: Int = 0
    var nameHash: Int = 0
    internal var bytes: ByteArray? = null

    fun getData(): ByteArray? = bytes
}
