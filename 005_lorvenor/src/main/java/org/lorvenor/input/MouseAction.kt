/*
 * Sealed base for mouse inputs, with a shared mutable mouseEventCount field.
 */
package org.lorvenor.input

sealed class MouseAction(isSynthetic: Boolean) : GameInput(isSynthetic) {
    companion object {
        @JvmField
        var mouseEventCount: Int = 0
    }
}
