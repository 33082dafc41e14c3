package org.lorvenor

class TextAction(val text2: String) : Action() {

    companion object {
        @JvmField
        var sharedCount2 = 0
    }
}
