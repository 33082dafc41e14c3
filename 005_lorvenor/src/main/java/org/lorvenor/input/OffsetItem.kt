package org.lorvenor.input

class OffsetItem(private val offset: Int, private val length: Int, flag: Boolean) : MouseAction(flag) {
    fun getOffset(): Int = offset

    fun getHigh(): Int = length

    companion object {
        @JvmField
        var count: Int = 0
    }
}
