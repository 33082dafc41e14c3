package org.lorvenor.input

import org.lorvenor.ClientContext

class MouseDragged(private val x: Int, private val y: Int, private val button: Int, flag: Boolean) : MouseAction(flag) {
    init {
        val label = GameInput.label
        if (label == null) {
            ClientContext.keyTable = IntArray(2)
        }
    }

    fun getX(): Int = x

    fun getY(): Int = y

    fun getButton(): Int = button

    companion object {
        @JvmField
        var count: Int = 0
    }
}
