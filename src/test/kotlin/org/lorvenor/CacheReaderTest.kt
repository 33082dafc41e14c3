package org.lorvenor

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.zip.GZIPOutputStream

class CacheReaderTest {

    @TempDir
    lateinit var dir: File

    /** A container: compression id, packed length, [unpacked length,] body. */
    private fun container(type: Int, body: ByteArray, unpacked: Int = body.size) = bytes {
        writeByte(type); writeInt(body.size); if (type != 0) writeInt(unpacked); write(body)
    }

    private fun bytes(block: DataOutputStream.() -> Unit): ByteArray =
        ByteArrayOutputStream().also { DataOutputStream(it).block() }.toByteArray()

    /** Writes a group into 520-byte sectors from `first` on; returns its length. */
    private fun writeSectors(data: RandomAccessFile, index: Int, group: Int, payload: ByteArray, first: Int): Int {
        payload.toList().chunked(512).forEachIndexed { chunk, part ->
            val sector = first + chunk
            val next = if ((chunk + 1) * 512 < payload.size) sector + 1 else 0
            data.seek(sector * 520L)
            data.write(bytes {
                writeShort(group); writeShort(chunk)
                writeByte(next shr 16); writeShort(next); writeByte(index); write(part.toByteArray())
            })
        }
        return payload.size
    }

    @Test
    fun `readFile stops where the index file's hidden open mode leaves it`() {
        // Paths' directory names and RecordFile's RandomAccessFile mode are hidden strings
        assertThrows<IllegalArgumentException> { CacheLoader().readFile(2, 10, 0) }
    }

    @Test
    fun `sectors, containers, reference table and the split of a group give the files`() {
        val file0 = ByteArray(700) { it.toByte() }
        val file1 = "second".toByteArray()
        // group 10 of index 2: both files in one chunk, then each file's size (delta), then the chunk count
        val group = file0 + file1 + bytes { writeInt(file0.size); writeInt(file1.size - file0.size); writeByte(1) }
        val table = bytes {
            writeByte(6); writeInt(1); writeByte(0) // version, revision, no names or sizes
            writeShort(1); writeShort(10)          // one group, id 10
            writeInt(0); writeInt(3)                // crc, revision
            writeShort(2); writeShort(0); writeShort(1) // two files, ids 0 and 1
        }
        val gzip = ByteArrayOutputStream().also { GZIPOutputStream(it).use { z -> z.write(group) } }.toByteArray()
        val dat = File(dir, "data")
        val (tableLength, groupLength) = RandomAccessFile(dat, "rw").use {
            writeSectors(it, 255, 2, container(0, table), 1) to writeSectors(it, 2, 10, container(2, gzip, group.size), 2)
        }

        val reader = DataFileReader(dat)
        val parser = ReferenceTable()
        parser.read(PayloadDecoder.decode(reader.readBlock(255, 2, tableLength, 1)))
        val payload = PayloadDecoder.decode(reader.readBlock(2, 10, groupLength, 2))
        val files = CacheGroup(payload, parser.getEntries()!![10]!!)

        assertArrayEquals(file0, files.getFile(0)!!.getData())
        assertArrayEquals(file1, files.getFile(1)!!.getData())
    }

    @Test
    fun `a bzip2 container unpacks`() {
        val text = "bzip2 body ".repeat(40).toByteArray()
        val bz = ByteArrayOutputStream().also { BZip2CompressorOutputStream(it, 1).use { z -> z.write(text) } }.toByteArray()
        // the container leaves out the stream's "BZh1" header
        val body = bz.copyOfRange(4, bz.size)
        assertArrayEquals(text, PayloadDecoder.decode(container(1, body, text.size)))
    }

    @Test
    fun `a sector of another group and an unknown table version are refused`() {
        val dat = File(dir, "data")
        RandomAccessFile(dat, "rw").use { writeSectors(it, 2, 11, ByteArray(10), 1) }
        assertThrows<IOException> { DataFileReader(dat).readBlock(2, 10, 10, 1) }
        assertThrows<IllegalArgumentException> { ReferenceTable().read(byteArrayOf(4)) }
    }
}
