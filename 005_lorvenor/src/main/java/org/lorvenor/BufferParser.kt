/*
 * Builds a Target from a byte stream of opcodes, each followed by its operand, read through one
 * shared ByteReader until a zero opcode ends it.
 */
package org.lorvenor

class BufferParser {

    fun parse(i: Int, b: ByteArray): Target {
        val t = Target()
        val reader = ByteReader(b)
        // Opcodes are read until a zero terminator
        while (true) {
            val opcode = reader.readUnsignedByte()
            if (opcode == 0) {
                break
            }
            dispatch(opcode, t, reader)
        }
        return t
    }

    private fun dispatch(opcode: Int, t: Target, reader: ByteReader) {
        // Opcode 1 reads one byte as a char, 2 an unsigned short and 5 a string, while 4 reads
        // nothing; any other opcode reads no operand, so the next byte counts as an opcode.
        when (opcode) {
            0 -> {}
            1 -> t.target = Callback.fromChar(reader.readUnsignedByte().toChar())
            2 -> t.level = reader.readUnsignedShort()
            4 -> t.isEnabled = false
            5 -> t.label = reader.readString()
        }
    }

    companion object {
        @JvmField
        var sequence = 0
    }
}
