package org.lorvenor.input

class MousePressed(private val x: Int, private val y: Int, private val button: Int, flag: Boolean) : MouseAction(flag) {
    fun getX(): Int = x

    fun getY(): Int = y

    fun getButton(): Int = button

    companion object {
        @JvmField
        var count: Int = 0
    }
}
