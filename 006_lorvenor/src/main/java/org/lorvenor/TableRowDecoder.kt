/*
 * Decodes one table row from a byte stream of opcode-tagged sections that ends at a zero opcode.
 * readTableRow reads each opcode and passes it to readSection, which fills the shared
 * TableRowData. Both read the shared TableDefinitionDecoder.strings and stop early when it is
 * null.
 */
package org.lorvenor

class TableRowDecoder {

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
            // The receiver array is overwritten in place, and the interned result is returned.
            return String(arr).intern()
        }
    }

    fun readTableRow(size: Int, data: ByteArray): TableRowData {
        val ss = TableDefinitionDecoder.strings

        val row = TableRowData(size)
        val reader = ByteReader(data)
        // When strings was null at entry, the loop stops after the first non-zero opcode, so at
        // most one section is handled.
        while (true) {
            val opcode = reader.readByte()
            if (opcode == 0) {
                break
            }
            readSection(opcode, row, reader)
            if (ss == null) {
                break
            }
        }
        // This runs after decoding. A non-null lookup replaces strings with a new three-slot array
        // of nulls.
        if (TableDefinitionDecoder.lookupStrings() != null) {
            TableDefinitionDecoder.strings = arrayOfNulls(3)
        }
        return row
    }

    private fun readSection(opcode: Int, row: TableRowData, reader: ByteReader) {
        val ss = TableDefinitionDecoder.strings
        if (ss == null) {
            println(errorPrefix + opcode)
            return
        }
        when (opcode) {
            3 -> {
                val columnCount = reader.readByte()
                // Listed column indices must be below columnCount, or the store throws. Columns
                // that are never listed stay null.
                val columnTypes = arrayOfNulls<Array<Node?>>(columnCount)
                val columnValues = arrayOfNulls<Array<Any?>>(columnCount)
                // The byte is read unsigned, so the 255 end marker can match.
                var column = reader.readUByte()
                while (column != 255) {
                    val types = arrayOfNulls<Node>(reader.readByte())
                    for (index in types.indices) {
                        types[index] = Node.fromId(reader.readShort())
                    }
                    columnTypes[column] = types
                    columnValues[column] = TableDefinitionDecoder.readValues(reader, types)
                    column = reader.readUByte()
                }
                row.columnTypes = columnTypes
                row.columnValues = columnValues
            }
            // Any other opcode reads nothing further, so the following bytes are taken as opcodes.
            4 -> row.count = reader.readInt()
            else -> println(errorPrefix + opcode)
        }
    }
}
