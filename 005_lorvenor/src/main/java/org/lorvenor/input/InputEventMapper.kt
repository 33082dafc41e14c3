/*
 * Maps AWT mouse and key events to game inputs by event id, returning null for other event
 * classes, unknown ids, or while the shared label is null. convert dispatches on event class, then
 * a helper switches on the AWT id constant; every input built here is marked non-synthetic.
 */
@file:JvmName("InputEventMapper")

package org.lorvenor.input

import java.awt.AWTEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent

/**
 * Reading GameInput.label first initializes its companion, whose init replaces null with an empty
 * string, so this exits only after a later reset.
 */
fun convert(event: AWTEvent): GameInput? {
    // Nothing is mapped while the shared label is unset
    GameInput.label ?: return null

    return when (event) {
        is MouseEvent -> createMouseInput(event)
        is KeyEvent -> createKeyInput(event)
        else -> null
    }
}

private fun createMouseInput(event: MouseEvent): MouseAction? {
    val x = event.x
    val y = event.y
    val button = event.button
    val isSynthetic = false

    return when (event.id) {
        MouseEvent.MOUSE_PRESSED -> MousePressed(x, y, button, isSynthetic)
        MouseEvent.MOUSE_RELEASED -> MouseReleased(x, y, button, isSynthetic)
        MouseEvent.MOUSE_EXITED -> MouseExited(x, y, isSynthetic)
        MouseEvent.MOUSE_ENTERED -> MouseEntered(x, y, isSynthetic)
        MouseEvent.MOUSE_CLICKED -> MouseClicked(x, y, button, isSynthetic)
        MouseEvent.MOUSE_DRAGGED -> MouseDragged(x, y, button, isSynthetic)
        MouseEvent.MOUSE_MOVED -> MouseMoved(x, y, isSynthetic)
        else -> null
    }
}

private fun createKeyInput(event: KeyEvent): KeyAction? {
    val isSynthetic = false
    return when (event.id) {
        KeyEvent.KEY_PRESSED -> KeyPressed(event.keyCode, isSynthetic)
        KeyEvent.KEY_RELEASED -> KeyReleased(event.keyCode, isSynthetic)
        KeyEvent.KEY_TYPED -> KeyTyped(event.keyCode, isSynthetic)
        else -> null
    }
}
