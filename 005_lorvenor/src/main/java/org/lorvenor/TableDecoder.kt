/*
 * Turns a byte buffer into a DecodedTableRow by reading opcode-tagged fields until a zero opcode.
 * decodeTable runs the loop, and readTableBody handles one opcode at a time: 3 reads per-slot
 * callback groups and their values, 4 reads an int count, and any other opcode is printed. Both
 * methods check TableColumnDecoder's shared strings array.
 */
package org.lorvenor

class TableDecoder {

    fun decodeTable(i: Int, data: ByteArray): DecodedTableRow? {
        val strs = TableColumnDecoder.getStrings()

        var opcode: Int
        val table = DecodedTableRow(i)

        val reader = ByteReader(data)

        // The loop reads opcodes until a 0. If the strings array was already set on entry, it
        // stops after one opcode.
        do {
            opcode = reader.readUByte()

            if(opcode == 0) {
                break
            }

            readTableBody(opcode, table, reader)
        } while(strs == null)

        if(CacheState.getKeyTable() != null) {
            TableColumnDecoder.setStrings(arrayOfNulls<String>(3))
        }

        return table
    }

    private fun readTableBody(i: Int, table: DecodedTableRow, reader: ByteReader) {
        val strs = TableColumnDecoder.getStrings()

        if(strs != null) {
            println(prefix + i)
            return
        }

        when(i) {
            3 -> {
                // Callback groups per slot with their decoded values; a slot of 0xFF ends the list
                val count = reader.readUByte()

                val slots = arrayOfNulls<Array<Callback>>(count)
                val items = arrayOfNulls<Array<Any?>>(count)
                var slot = reader.readUByte()

                // Each slot value indexes the count-sized arrays, so a slot of count or more
                // throws.
                while(slot != 0xFF) {
                    // A group is a one-byte length followed by that many shorts, each mapped
                    // through Callback.fromValue.
                    val callbacks = Array<Callback>(reader.readUByte()) {
                        Callback.fromValue(reader.readShort())
                    }
                    slots[slot] = callbacks
                    items[slot] = TableColumnDecoder.instance.readValues(reader, callbacks)
                    slot = reader.readUByte()
                }

                table.setSlots(slots)
                table.setValues(items)
            }
            4 -> {
                table.setCount(reader.readInt())
            }
            else -> {
                println(prefix + i)
            }
        }
    }

    companion object {
        @JvmField
        var counter = 0
        private val prefix: String = ""
    }
}
