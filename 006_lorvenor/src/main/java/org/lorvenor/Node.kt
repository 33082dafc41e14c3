package org.lorvenor

/** A value type of a definition field (an enum's key or value, a param, a table column): its type id or its char. */
open class Node(val id: Int, val char: Char) {
    /** Values of the string type (id 36, char 's') are read as text, all others as ints. */
    fun read(reader: ByteReader): Any = if (id == STRING || char == 's') reader.readString() else reader.readInt()

    companion object {
        const val STRING = 36

        @JvmStatic
        fun create(id: Int): Node = Node(id, 0.toChar())

        @JvmStatic
        fun fromId(id: Int): Node = create(id)
    }
}
