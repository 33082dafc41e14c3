package org.lorvenor.input

class PairItem(private val left: Int, private val right: Int, flag: Boolean) : MouseAction(flag) {
    fun getLeft(): Int = left

    fun getRight(): Int = right

    companion object {
        @JvmField
        var count: Int = 0
    }
}
