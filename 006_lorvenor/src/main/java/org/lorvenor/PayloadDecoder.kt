/*
 * Unpacks a framed payload: decode reads a one-byte compression id and a four-byte length, picks a
 * format, then decompresses the rest with a block decoder or an inflater, or copies it as is. A
 * mutable state, set to 84 on first load, decides through getMode which branch decode takes.
 */
package org.lorvenor

import java.nio.ByteBuffer
import java.util.zip.DataFormatException

public object PayloadDecoder {
    private var state: Int = 0

    init {
        if (getState() == 0) {
            setState(84)
        }
    }

    private val errorMessage: String = buildString {
        val chars = "".toCharArray()
        var dataIndex = 0
        while (dataIndex < chars.size) {
            val key = when (dataIndex % 7) {
                0 -> 81
                1 -> 8
                2 -> 47
                3 -> 119
                4 -> 41
                5 -> 10
                else -> 83
            }
            chars[dataIndex] = (chars[dataIndex].code xor (89 xor key)).toChar()
            dataIndex++
        }
        append(chars)
    }.intern()

    public fun decode(data: ByteArray): ByteArray {
        val decodedState = getMode()
        val buffer = ByteBuffer.wrap(data)
        // Masking with 255 reads the id unsigned, so byte 0xFF gives 255 rather than -1.
        val compressionId = buffer.get().toInt() and 255
        val packedLen = buffer.int
        // ByteBuffer reads big-endian; a negative length is rejected only in mode 0, while lengths
        // over 1_000_000 are rejected in every mode.
        if ((decodedState == 0 && packedLen < 0) || packedLen > 1_000_000) {
            throw passThrough(RuntimeException(errorMessage))
        }
        val format = CompressionTypeMap.formatByOrdinal[CompressionType.fromId(compressionId).ordinal]
        return when (decodedState) {
            0 -> {
                when (format) {
                    1 -> {
                        val unpackedLen = readUnpackedLength(buffer)
                        ByteArray(unpackedLen).also { raw -> Bzip2BlockDecoder.decodeBlock(raw, buffer.array(), packedLen, 9) }
                    }
                    2 -> {
                        val unpackedLen = readUnpackedLength(buffer)
                        try {
                            ByteArray(unpackedLen).also { raw -> BufferInflater().inflate(buffer, raw) }
                        } catch (e: DataFormatException) {
                            throw RuntimeException(e)
                        }
                    }
                    // Stored data is copied as is; if fewer than packedLen bytes remain,
                    // ByteBuffer throws BufferUnderflowException.
                    3 -> ByteArray(packedLen).also { buffer.get(it) }
                    else -> throw IllegalStateException()
                }
            }
            else -> ByteArray(format).also { raw -> Bzip2BlockDecoder.decodeBlock(raw, buffer.array(), packedLen, 9) }
        }
    }

    private fun passThrough(e: Exception): Exception = e

    private fun readUnpackedLength(buffer: ByteBuffer): Int {
        val unpackedLen = buffer.int
        // Accepts 0 through 1_000_000 inclusive; formats 1 and 2 read this int right after the
        // packed length.
        if (unpackedLen < 0 || unpackedLen > 1_000_000) {
            throw passThrough(RuntimeException(errorMessage))
        }
        return unpackedLen
    }

    @JvmStatic
    public fun setState(i: Int) {
        PayloadDecoder.state = i
    }

    @JvmStatic
    public fun getState(): Int = state

    /**
     * With state 84, as init leaves it, mode is 0 and decode uses the format switch; only
     * setState(0) yields 82.
     */
    @JvmStatic
    public fun getMode(): Int = if (getState() == 0) 82 else 0
}
