package org.lorvenor

class ScriptLoader {

    companion object {
        @JvmField
        var pendingCount: Int = 0

        private val errorPrefix: String = "".toCharArray().decodeXor()

        // Each character is XORed with 25 and a key taken from its position modulo 7.
        private fun CharArray.decodeXor(): String {
            val arr = this
            var i = 0
            if (arr.size > 0)
            do {
                arr[i] = (arr[i].toInt() xor (25 xor when (i % 7) {
                    0 -> 24
                    1 -> 27
                    2 -> 31
                    3 -> 78
                    4 -> 114
                    5 -> 117
                    else -> 26
                })).toChar()
                i++
            } while (i < arr.size)
            return String(arr).intern()
        }
    }

    fun readScript(size: Int, data: ByteArray): Board {
        val ss = StringPool.strings

        val board = Board(size)
        val reader = ByteReader(data)
        while (true) {
            val opcode = reader.readByte()
            if (opcode == 0) {
                break
            }
            readSection(opcode, board, reader)
            if (ss == null) {
                break
            }
        }
        if (StringPool.lookupStrings() != null) {
            StringPool.strings = arrayOfNulls(3)
        }
        return board
    }

    private fun readSection(opcode: Int, board: Board, reader: ByteReader) {
        val ss = StringPool.strings
        if (ss == null) {
            println(errorPrefix + opcode)
            return
        }
        when (opcode) {
            3 -> {
                val columnCount = reader.readByte()
                val columnTypes = arrayOfNulls<Array<Node?>>(columnCount)
                val columnValues = arrayOfNulls<Array<Any?>>(columnCount)
                var column = reader.readUByte()
                while (column != 255) {
                    val types = arrayOfNulls<Node>(reader.readByte())
                    for (index in types.indices) {
                        types[index] = Node.fromId(reader.readShort())
                    }
                    columnTypes[column] = types
                    columnValues[column] = StringPool.readValues(reader, types)
                    column = reader.readUByte()
                }
                board.cells = columnTypes
                board.slots = columnValues
            }
            4 -> board.count = reader.readInt()
            else -> println(errorPrefix + opcode)
        }
    }
}
