package org.lorvenor.input

class WeightItem(private val weight: Int, flag: Boolean) : KeyAction(flag) {
    fun getWeight(): Int = weight

    companion object {
        @JvmField
        var count: Int = 0
    }
}
