/*
 * Holds one text label as an Action, plus a counter shared by every instance.
 */
package org.lorvenor

class ClientLabelHolder(val text: String) : Action() {

    companion object {
        @JvmField
        var sharedCount = 0
    }
}
