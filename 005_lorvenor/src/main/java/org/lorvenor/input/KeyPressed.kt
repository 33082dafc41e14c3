package org.lorvenor.input

class KeyPressed(private val keyCode: Int, flag: Boolean) : KeyAction(flag) {
    fun getKeyCode(): Int = keyCode

    companion object {
        @JvmField
        var count: Int = 0
    }
}
