package org.lorvenor

import java.nio.ByteBuffer

/** Big-endian reader over definition and reference-table bytes, as the cache decoders call it. */
class ByteReader(data: ByteArray?) {
    private val buf: ByteBuffer = ByteBuffer.wrap(data!!)

    fun remaining(): Int = buf.remaining()
    fun readByte(): Int = buf.get().toInt()
    fun readUnsignedByte(): Int = buf.get().toInt() and 0xff
    fun readUByte(): Int = readUnsignedByte()
    fun readShort(): Int = buf.short.toInt()
    fun readUnsignedShort(): Int = buf.short.toInt() and 0xffff
    fun readUShort(): Int = readUnsignedShort()
    fun readSize(): Int = readUnsignedShort()
    fun readMedium(): Int = (readUnsignedByte() shl 16) or readUnsignedShort()
    fun readInt(): Int = buf.int

    /** Two bytes, or four with the top bit set (the high bit is dropped). */
    fun readBigSmart(): Int = if (buf.get(buf.position()) < 0) buf.int and 0x7fffffff else readUnsignedShort()

    /** One byte below 128, else two bytes less 32768. */
    fun readShortSmart(): Int =
        if ((buf.get(buf.position()).toInt() and 0xff) < 128) readUnsignedByte() else readUnsignedShort() - 32768

    /** Text ended by a 0 byte, one char a byte. */
    fun readString(): String {
        val start = buf.position()
        while (buf.get().toInt() != 0) {
        }
        return String(buf.array(), start, buf.position() - start - 1, Charsets.ISO_8859_1)
    }

    /** A value type's id, two bytes (005's name: TableColumnDecoder, Unpacker). */
    fun readValue(): Int = readShort()
}
