package org.lorvenor.input

import org.lorvenor.ClientContext

class MouseClicked(private val x: Int, private val y: Int, private val button: Int, flag: Boolean) : MouseAction(flag) {
    init {
        GameInput.label
        if (ClientContext.keyTable != null) {
            GameInput.label = ""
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
