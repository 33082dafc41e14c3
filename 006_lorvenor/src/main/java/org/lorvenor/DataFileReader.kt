package org.lorvenor

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * The cache's data file: 520-byte sectors, each an 8-byte header (group, chunk number, next sector, index;
 * 10 bytes with a 4-byte group above 65535) and the group's next bytes.
 */
class DataFileReader(private val file: File) {

    fun readBlock(indexId: Int, groupId: Int, size: Int, sector: Int): ByteArray {
        val wide = groupId > 0xffff
        val header = if (wide) 10 else 8
        val out = ByteArray(size)
        val sectorBytes = ByteArray(SECTOR)
        RandomAccessFile(file, "r").use { data ->
            var next = sector
            var read = 0
            var chunk = 0
            while (read < size) {
                data.seek(next.toLong() * SECTOR)
                val count = minOf(size - read, SECTOR - header)
                data.readFully(sectorBytes, 0, header + count)
                val b = sectorBytes.map { it.toInt() and 0xff }
                val group = if (wide) (b[0] shl 24) or (b[1] shl 16) or (b[2] shl 8) or b[3] else (b[0] shl 8) or b[1]
                val at = header - 6
                if (group != groupId || (b[at] shl 8 or b[at + 1]) != chunk || b[at + 5] != indexId) {
                    throw IOException("sector $next")
                }
                next = (b[at + 2] shl 16) or (b[at + 3] shl 8) or b[at + 4]
                System.arraycopy(sectorBytes, header, out, read, count)
                read += count
                chunk++
            }
        }
        return out
    }

    companion object {
        const val SECTOR = 520
    }
}
