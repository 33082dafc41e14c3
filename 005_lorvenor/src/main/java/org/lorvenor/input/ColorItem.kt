package org.lorvenor.input

import org.lorvenor.ClientContext

class ColorItem(private val red: Int, private val green: Int, private val blue: Int, flag: Boolean) : MouseAction(flag) {
    init {
        GameInput.label
        if (ClientContext.keyTable != null) {
            GameInput.label = ""
        }
    }

    fun getRed(): Int = red

    fun getGreen(): Int = green

    fun getBlue(): Int = blue

    companion object {
        @JvmField
        var count: Int = 0
    }
}
