package org.lorvenor.input

class MouseExited(private val x: Int, private val y: Int, flag: Boolean) : MouseAction(flag) {
    fun getX(): Int = x

    fun getY(): Int = y

    companion object {
        @JvmField
        var count: Int = 0
    }
}
