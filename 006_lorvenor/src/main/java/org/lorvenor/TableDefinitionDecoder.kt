/*
 * Decodes a byte stream into a TableDefinition by reading one type byte at a time and passing each
 * non-zero type to a section reader until a zero byte ends the stream. Section 1 fills per-slot
 * node arrays and, for flagged slots, value arrays read through the shared ConstantsHolder. The
 * static strings array acts as a flag, which the init block seeds so that decode returns when it
 * reaches the zero byte.
 */
package org.lorvenor

object TableDefinitionDecoder {

    @JvmField
    val holder: ConstantsHolder = ConstantsHolder()
    @JvmField
    var sequence: Int = 0
    private var cachedStrings: Array<String?>? = null
    private val messagePrefix: String

    init {
        // Seeding a one-element array makes getStrings non-null, which decode relies on to return
        // the table at a zero type byte.
        if (getStrings() == null) {
            setStrings(arrayOfNulls(1))
        }

        // XOR-decode the prefix printed for unknown section types
        val chars = "".toCharArray()
        val key = 123
        val keys = intArrayOf(81, 112, 123, 48, 110, 100, 47)

        for (i in chars.indices) {
            chars[i] = (chars[i].toInt() xor (key xor keys[i % 7])).toChar()
        }
        messagePrefix = String(chars).intern()
    }

    fun decode(id: Int, data: ByteArray): TableDefinition {
        val strs = getStrings()
        val table = TableDefinition(id)

        val reader = ByteReader(data)
        do {
            val type = reader.readUByte()
            when {
                type == 0 -> {
                    if (strs == null) {
                        continue
                    } else {
                        return table
                    }
                }
                else -> readSection(type, table, reader)
            }
        } while (strs != null)
        return table
    }

    private fun readSection(type: Int, table: TableDefinition, reader: ByteReader) {
        when (type) {
            1 -> {
                // The first byte gives the slot count; each following byte is a slot header until
                // 255 ends the section.
                var nodes: Array<Array<Node>?> = arrayOfNulls(reader.readUByte())
                var values: Array<Array<Any>?>? = null
                var nodeType = reader.readUByte()
                while (nodeType != 255) {
                    // Low 7 bits select the slot, the high bit marks a slot that carries values
                    val index = nodeType and 127
                    val valueType = nodeType and 128 != 0
                    // A count byte is followed by that many shorts, and each short becomes one
                    // Node.
                    val nodeSection = Array(reader.readUByte()) { Node.create(reader.readShort()) }

                    nodes[index] = nodeSection

                    if (valueType) {
                        if (values == null)
                            // The values array is created only when a flagged slot appears, sized
                            // like nodes, so it stays null when no slot carries values.
                            values = arrayOfNulls(nodes.size)
                        values[index] = holder.readArray(reader, nodeSection)
                    }
                    nodeType = reader.readUByte()
                }
                table.nodes = nodes
                table.values = values
            }
            else -> println(messagePrefix + type)
        }
    }

    @JvmStatic
    fun setStrings(strings: Array<String?>?) {
        cachedStrings = strings
    }

    @JvmStatic
    fun getStrings(): Array<String?>? = cachedStrings

    /** The flag table TableRowDecoder tests under this name (non-zero reads the row). */
    var strings: Array<String?>?
        @JvmName("stringsValue") get() = getStrings()
        @JvmName("stringsValue") set(value) = setStrings(value)

    /** Flag holder TableRowDecoder tests (dead). */
    @JvmStatic
    fun lookupStrings(): Array<String?>? = null

    /** Reads a table row's column values by their types. */
    fun readValues(reader: ByteReader, types: Array<Node?>): Array<Any?> = arrayOf(*holder.readArray(reader, types))

    @JvmStatic
    private fun rethrow(e: RuntimeException): RuntimeException = e
}
