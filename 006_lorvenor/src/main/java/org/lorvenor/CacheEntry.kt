package org.lorvenor

/** An index-file record: the group's first sector in the data file and its length in bytes. */
class CacheEntry(val file: RecordFile, val id: Int, private val sector: Int, private val size: Int) {
    fun getSize(): Int = size
    fun getSector(): Int = sector
}
