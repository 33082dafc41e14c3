package org.lorvenor.input

class RangeItem(private val low: Int, private val mid: Int, private val high: Int, flag: Boolean) : MouseAction(flag) {
    fun getLow(): Int = low

    fun getMid(): Int = mid

    fun getHigh(): Int = high

    companion object {
        @JvmField
        var count: Int = 0
    }
}
