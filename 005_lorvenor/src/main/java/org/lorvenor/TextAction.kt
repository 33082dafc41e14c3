package org.lorvenor

class TextAction(val text: String) : Action() {

    companion object {
        @JvmField
        var sharedCount = 0
    }
}
