/*
 * Decodes a byte array into a Table by reading a tag byte and then the section it selects. When
 * the shared strings array is null, sections are read until tag 0; otherwise at most one tag is
 * read. Tag 1, handled only while strings is null, fills the table's callback slots and optional
 * values. Any other tag is printed.
 */
package org.lorvenor

class TableColumnDecoder {

    fun decode(index: Int, src: ByteArray): Table {
        // Read once, so the loop condition does not change during the call.
        val localStrings = strings
        val table = Table(index)
        val input = ByteReader(src)
        do {
            val tag = input.readUnsignedByte()
            // Tag 0 ends the definition
            if (tag == 0) {
                break
            }
            decodeSection(tag, table, input)
        } while (localStrings == null)
        return table
    }

    private fun decodeSection(tag: Int, table: Table, input: ByteReader) {
        if (strings == null && tag == 1) {
            val slots = Array<Array<Callback>?>(input.readUnsignedByte()) { null }
            var values: Array<Array<Any?>?>? = null
            var slot = input.readUnsignedByte()
            // 255 ends the slot list; low 7 bits give the slot, the high bit marks trailing values
            while (slot != 255) {
                val index = slot and 127
                // Example: byte 131 gives index 3 with trailing values, and byte 3 gives index 3
                // without them.
                val hasValue = slot and 128 != 0
                val size = input.readUnsignedByte()
                val callbacks = Array(size) {
                    Callback.fromValue(input.readValue())
                }
                slots[index] = callbacks
                if (hasValue) {
                    if (values == null) {
                        // Created only when needed, so values stays null if no slot has values.
                        values = Array(slots.size) { null }
                    }
                    // Reads from the same input after this slot's callbacks are read.
                    values[index] = instance.readValues(input, callbacks)
                }
                slot = input.readUnsignedByte()
            }
            table.setSlots(slots)
            table.setValues(values)
        } else {
            // Any other tag reads no bytes after the tag.
            println(message + tag)
        }
    }

    companion object {
        @JvmField
        val instance: ConstantsHolder = ConstantsHolder()
        private val message: String
        private var strings: Array<String?>? = null

        @JvmStatic
        fun getStrings(): Array<String?>? = strings

        @JvmStatic
        fun setStrings(value: Array<String?>?) {
            strings = value
        }

        init {
            if (getStrings() != null) {
                setStrings(arrayOfNulls(2))
            }
            message = "".intern()
        }
    }
}
