package org.lorvenor

import java.nio.ByteBuffer

/**
 * An unpacked group split into its files by the reference table. One file takes the whole payload; else the
 * last byte counts the chunks, and before it each chunk gives each file's size change as an int.
 */
class CacheGroup(payload: ByteArray, entry: GroupEntry) {
    private val files = LinkedHashMap<Int, GroupFile?>()

    init {
        val list = entry.getFiles()!!
        if (list.size == 1) {
            list[0].bytes = payload
        } else {
            val chunks = payload[payload.size - 1].toInt() and 0xff
            val sizes = ByteBuffer.wrap(payload, payload.size - 1 - chunks * list.size * 4, chunks * list.size * 4)
            val lengths = Array(chunks) { var size = 0; IntArray(list.size) { size += sizes.int; size } }
            list.forEachIndexed { i, file -> file.bytes = ByteArray(lengths.sumOf { it[i] }) }
            val filled = IntArray(list.size)
            var pos = 0
            for (chunk in lengths) for (i in list.indices) {
                System.arraycopy(payload, pos, list[i].bytes!!, filled[i], chunk[i])
                filled[i] += chunk[i]
                pos += chunk[i]
            }
        }
        for (file in list) files[file.fileId] = file
    }

    fun getFile(fileId: Int): GroupFile? = files[fileId]
    fun getFiles(): Map<Int, GroupFile?> = files
}
