package org.lorvenor.input

class PointItem(private val top: Int, private val middle: Int, private val bottom: Int, flag: Boolean) : MouseAction(flag) {
    fun getTop(): Int = top

    fun getMiddle(): Int = middle

    fun getBottom(): Int = bottom

    companion object {
        @JvmField
        var count: Int = 0
    }
}
