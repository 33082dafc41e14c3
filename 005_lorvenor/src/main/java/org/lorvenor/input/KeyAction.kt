/*
 * Sealed base for key inputs, with a shared mutable keyActionCount field.
 */
package org.lorvenor.input

sealed class KeyAction(isSynthetic: Boolean) : GameInput(isSynthetic) {
    companion object {
        @JvmField
        var keyActionCount: Int = 0
    }
}
