package org.lorvenor

import java.nio.ByteBuffer
import java.util.zip.DataFormatException

object PayloadDecoder {
    @JvmField
    var flag: Int = 0

    @JvmStatic
    var guard: IntArray? = null

    private val message: String

    init {
        if (guard == null) {
            guard = IntArray(3)
        }
        // XOR-decode the message with a seven-entry key combined with a fixed seed
        val c = "".toCharArray()
        for (i in c.indices) {
            val key = when (i % 7) {
                0 -> 95
                1 -> 77
                2 -> 10
                3 -> 125
                4 -> 121
                5 -> 32
                else -> 103
            }
            c[i] = (c[i].code xor (90 xor key)).toChar()
        }
        message = String(c).intern()
    }

    fun decode(payload: ByteArray): ByteArray {
        val buf = ByteBuffer.wrap(payload)
        val arr = guard
        val cmp = buf.get().toInt() and 0xFF
        val decoded_size = buf.int
        val i = decoded_size
        if ((arr == null || i >= 0) && i <= 1_000_000) {
            val compression = CompressionType.fromId(cmp)
            var length: Int = CompressionTypeMap.ordinalMap[compression.ordinal]

            // Without the guard array the mapped value is used directly as the block length
            if (arr != null) {
                when (length) {
                    1 -> {
                        length = buf.int
                        if (length < 0 || length > 1_000_000) {
                            throw RuntimeException(message)
                        }
                    }
                    2 -> {
                        val inflatedSize = buf.int
                        if (inflatedSize < 0 || inflatedSize > 1_000_000) {
                            throw RuntimeException(message)
                        }

                        return try {
                            val out = ByteArray(inflatedSize)
                            RawInflater().inflateInto(buf, out)
                            out
                        } catch (ex: DataFormatException) {
                            throw RuntimeException(ex)
                        }
                    }
                    3 -> {
                        val raw = ByteArray(decoded_size)
                        buf.get(raw)
                        if (arr == null) {
                            GuardHolder.setGuard(IntArray(5))
                        }
                        return raw
                    }
                    else -> throw IllegalStateException()
                }
            }
            val out = ByteArray(length)

            Bzip2BlockDecoder.decodeBlock(out, buf.array(), decoded_size, 9)
            return out
        } else {
            throw RuntimeException(message)
        }
    }

}
