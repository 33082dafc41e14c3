package org.lorvenor.input

class ValueItem(private val value: Int, flag: Boolean) : KeyAction(flag) {
    fun getValue(): Int = value

    companion object {
        @JvmField
        var count: Int = 0
    }
}
