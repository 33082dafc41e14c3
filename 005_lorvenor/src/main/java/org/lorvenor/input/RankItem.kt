package org.lorvenor.input

class RankItem(private val rank: Int, flag: Boolean) : KeyAction(flag) {
    fun getRank(): Int = rank

    companion object {
        @JvmField
        var count: Int = 0
    }
}
