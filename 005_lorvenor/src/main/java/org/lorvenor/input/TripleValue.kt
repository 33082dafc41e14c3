package org.lorvenor.input

import org.lorvenor.ClientContext

class TripleValue(private val first: Int, private val second: Int, private val third: Int, flag: Boolean) : MouseAction(flag) {
    init {
        val label = GameInput.label
        if (label == null) {
            val table = IntArray(2)
            ClientContext.keyTable = table
        }
    }

    fun getFirst(): Int = first

    fun getSecond(): Int = second

    fun getThird(): Int = third

    companion object {
        @JvmField
        var count: Int = 0
    }
}
