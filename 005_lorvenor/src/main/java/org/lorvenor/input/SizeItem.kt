package org.lorvenor.input

class SizeItem(private val width: Int, private val height: Int, flag: Boolean) : MouseAction(flag) {
    fun getLeft(): Int = width

    fun getOffset(): Int = height

    companion object {
        @JvmField
        var count: Int = 0
    }
}
