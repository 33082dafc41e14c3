package org.lorvenor.input

class ValueItem(private val value: Int, flag: Boolean) : KeyAction(flag) {
    fun getValue(): Int = value

    companion object {
        @JvmField
        var count3: Int = 0
    }
}
