/*
 * Builds an EnumDefinition from a byte array by applying opcode bytes in turn until a zero opcode.
 * decode owns the ByteReader and the loop, while decodeOp reads each opcode's operands from that
 * same reader, so each branch must consume exactly its own bytes or later opcodes are misread.
 * Opcodes 5 and 6 fill parallel key and value tables.
 */
package org.lorvenor

// Decodes a definition from an opcode-tagged byte stream
class EnumDecoder {
    companion object {
        /**
         * Built once with the companion, and used only as the printed prefix for unrecognised
         * opcodes.
         */
        private val text = decodeText()

        @JvmField
        var sequence = 0

        private fun decodeText(): String {
            val chars = "".toCharArray()
            val offsets = intArrayOf(95, 111, 52, 100, 24, 76, 53)
            val key = 81
            for (i in chars.indices) {
                val mask = offsets[i % offsets.size]
                chars[i] = (chars[i].code xor mask xor key).toChar()
            }
            return String(chars).intern()
        }
    }

    fun decode(type: Int, bytes: ByteArray): EnumDefinition? {
        // A single zero byte means there is nothing to decode
        if (bytes.size == 1 && bytes[0].toInt() == 0) return null
        val buf = EnumDefinition(type)
        val reader = ByteReader(bytes)
        // Zero ends the stream, so bytes 4, then an int, then 0 set only the default int.
        while (true) {
            val opcode = reader.readByte()
            if (opcode == 0) break
            decodeOp(opcode, buf, reader)
        }
        return buf
    }

    private fun decodeOp(op: Int, buf: EnumDefinition, reader: ByteReader) {
        when (op) {
            1 -> buf.setKeyType(Callback.fromChar(reader.readByte().toChar()))
            2 -> buf.setValueType(Callback.fromChar(reader.readByte().toChar()))
            3 -> buf.setDefaultString(reader.readString())
            4 -> buf.setDefaultInt(reader.readInt())
            // Each entry is a key then a string, and one count sizes both arrays so index i pairs
            // them.
            5 -> {
                val count = reader.readSize()
                val keys = IntArray(count)
                val values = arrayOfNulls<String>(count)
                for (i in 0 until count) {
                    keys[i] = reader.readInt()
                    values[i] = reader.readString()
                }
                buf.setSize(count)
                buf.setKeys(keys)
                buf.setStringValues(values)
            }
            // Same layout as 5 but with int values, so count 2 reads k0, v0, k1, v1.
            6 -> {
                val count = reader.readSize()
                val keys = IntArray(count)
                val values = IntArray(count)
                for (i in 0 until count) {
                    keys[i] = reader.readInt()
                    values[i] = reader.readInt()
                }
                buf.setSize(count)
                buf.setKeys(keys)
                buf.setIntValues(values)
            }
            else -> {
                println(text + op)
            }
        }
    }
}
