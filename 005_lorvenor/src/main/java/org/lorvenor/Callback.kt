package org.lorvenor

/** 005's name for a value type (= 006 Node), known by its char. */
class Callback(char: Char) : Node(-1, char) {
    companion object {
        @JvmStatic
        fun fromChar(char: Char): Callback = Callback(char)
    }
}
