package org.lorvenor

/** A value type (a [Node]), known by its char or, in table definitions, by its id. */
class Callback(id: Int, char: Char) : Node(id, char) {
    constructor(char: Char) : this(-1, char)

    companion object {
        @JvmStatic
        fun fromChar(char: Char): Callback = Callback(char)

        /** A table column's value type by its id (TableColumnDecoder, TableDecoder). */
        @JvmStatic
        fun fromValue(id: Int): Callback = Callback(id, 0.toChar())
    }
}
