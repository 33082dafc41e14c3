package org.lorvenor

/** Reads a column's values: a count of fields, then one value of each type per field. */
class ConstantsHolder {
    fun readArray(reader: ByteReader, types: Array<out Node?>): Array<Any> {
        val count = reader.readShortSmart()
        return Array(count * types.size) { types[it % types.size]!!.read(reader) }
    }
}
