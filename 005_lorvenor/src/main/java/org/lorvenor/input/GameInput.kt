/*
 * Sealed root of game inputs, each flagged synthetic, with shared mutable sequence and label.
 */
package org.lorvenor.input

sealed class GameInput(val synthetic: Boolean) {
    companion object {
        @JvmField
        var sequence: Int = 0

        @JvmStatic
        var label: String? = null

        init {
            if (label == null) {
                label = ""
            }
        }
    }
}
