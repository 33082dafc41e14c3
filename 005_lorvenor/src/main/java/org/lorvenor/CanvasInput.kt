package org.lorvenor

import java.awt.Component
import java.awt.Cursor
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.event.MouseWheelEvent

/**
 * The [InputController] of a game client: every move, click, scroll and key goes to the client's canvas
 * as an AWT event, with human-like pauses and a jittered path ([RandomSource]) that ends on the target.
 */
class CanvasInput(private val canvas: () -> Component) : InputController {
    private val random = RandomSource.INSTANCE
    private var x = -1
    private var y = -1
    private var buttonDown = 0
    private var enabled = true

    private fun post(id: Int, px: Int, py: Int, button: Int, clicks: Int) {
        if (!enabled) return
        val c = canvas()
        val held = if (buttonDown != 0) buttonDown else if (id == MouseEvent.MOUSE_MOVED) 0 else button
        val mods = if (held > 0) InputEvent.getMaskForButton(held) else 0
        c.dispatchEvent(MouseEvent(c, id, System.currentTimeMillis(), mods, px, py, clicks, false, button))
        x = px
        y = py
    }

    private fun postKey(id: Int, code: Int, ch: Char) {
        val c = canvas()
        val e = KeyEvent(c, id, System.currentTimeMillis(), 0, if (id == KeyEvent.KEY_TYPED) KeyEvent.VK_UNDEFINED else code, ch)
        // Straight to the canvas's key listeners: AWT's focus manager drops key events for a canvas without focus.
        for (listener in c.keyListeners) {
            when (id) {
                KeyEvent.KEY_PRESSED -> listener.keyPressed(e)
                KeyEvent.KEY_RELEASED -> listener.keyReleased(e)
                else -> listener.keyTyped(e)
            }
        }
    }

    /** Steps from the cursor to (tx, ty), each step a move (or drag while a button is down); the last lands on the target. */
    private fun path(tx: Int, ty: Int, speed: Int) {
        if (x < 0) {
            post(MouseEvent.MOUSE_MOVED, tx, ty, 0, 0)
            return
        }
        val sx = x
        val sy = y
        val dist = Math.hypot((tx - sx).toDouble(), (ty - sy).toDouble())
        val steps = maxOf(1, (dist / 12).toInt())
        val id = if (buttonDown != 0) MouseEvent.MOUSE_DRAGGED else MouseEvent.MOUSE_MOVED
        for (i in 1..steps) {
            val t = i.toDouble() / steps
            val jitter = if (i == steps) 0 else random.gaussianBounded(-2, 2, 0, 1)
            post(id, sx + ((tx - sx) * t).toInt() + jitter, sy + ((ty - sy) * t).toInt() + jitter, buttonDown, 0)
            sleep(random.gaussianBounded(1, 8, 3, 2) * maxOf(1, speed) / 2)
        }
    }

    /** A drag with the middle button, as the camera turns. */
    override fun sweepMouse(startX: Int, startY: Int, endX: Int, endY: Int, speed: Int) =
        drag(startX, startY, endX, endY, speed, MouseEvent.BUTTON2)

    private fun drag(startX: Int, startY: Int, endX: Int, endY: Int, speed: Int, button: Int) {
        path(startX, startY, speed)
        holdMouse(startX, startY, button)
        path(endX, endY, speed)
        releaseMouse(endX, endY, button)
    }

    override fun moveMouse(x: Int, y: Int) = path(x, y, 2)

    override fun pressMouse(x: Int, y: Int, button: Int) = clickMouse(x, y, button)

    override fun sleep(millis: Int) {
        if (millis > 0) Thread.sleep(millis.toLong())
    }

    override fun clickPoint(pointSupplier: () -> Point, button: Int) = clickAt(pointSupplier, button, 1)

    override fun sendKeys(keys: KeySequence, pressEnter: Boolean) {
        typeKeys(keys)
        if (pressEnter) typeChar(KeyEvent.VK_ENTER, '\n')
    }

    override fun getMousePosition(): Point = Point(x, y)

    override fun clickAt(pointSupplier: () -> Point, button: Int, count: Int) {
        repeat(count) {
            val p = pointSupplier()
            clickMouse(p.x, p.y, button)
        }
    }

    override fun setCursor(cursor: CursorType) {
        canvas().cursor = Cursor.getPredefinedCursor(if (cursor == CursorType.HAND) Cursor.HAND_CURSOR else Cursor.DEFAULT_CURSOR)
    }

    override fun pause(millis: Int) = sleep(millis)

    /** A drag with the left button from the cursor to (x, y). */
    override fun dragMouse(x: Int, y: Int) = drag(this.x, this.y, x, y, 2, MouseEvent.BUTTON1)

    override fun setMouseEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun typeKeys(keys: KeySequence) {
        val code = keyCode(keys)
        pressKeyCode(code, KeyEvent.CHAR_UNDEFINED)
        sleep(random.gaussianBounded(40, 120, 70, 20))
        postKey(KeyEvent.KEY_RELEASED, code, KeyEvent.CHAR_UNDEFINED)
    }

    override fun holdKeyFor(key: Char, millis: Int) {
        val end = System.currentTimeMillis() + millis
        holdKeyUntil(key) { System.currentTimeMillis() >= end }
    }

    override fun releaseKey(key: Char) = postKey(KeyEvent.KEY_RELEASED, KeyCharMapper.toUnshifted(key), key)

    override fun typeChar(keyCode: Int, key: Char) {
        pressKeyCode(keyCode, key)
        postKey(KeyEvent.KEY_TYPED, keyCode, key)
        sleep(random.gaussianBounded(30, 110, 60, 20))
        postKey(KeyEvent.KEY_RELEASED, keyCode, key)
    }

    override fun clickMouse(x: Int, y: Int, button: Int) {
        path(x, y, 2)
        holdMouse(x, y, button)
        sleep(random.gaussianBounded(40, 130, 80, 20))
        releaseMouse(x, y, button)
        post(MouseEvent.MOUSE_CLICKED, x, y, button, 1)
    }

    override fun pressKeyCode(keyCode: Int, key: Char) = postKey(KeyEvent.KEY_PRESSED, keyCode, key)

    override fun getMouseY(): Int = y

    override fun holdKeyUntil(key: Char, condition: () -> Boolean) = holdUntil(KeyCharMapper.toUnshifted(key), key, condition)

    private fun holdUntil(code: Int, key: Char, condition: () -> Boolean) {
        pressKeyCode(code, key)
        val giveUp = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < giveUp) sleep(10)
        postKey(KeyEvent.KEY_RELEASED, code, key)
    }

    override fun scrollMouse(x: Int, y: Int) {
        val c = canvas()
        c.dispatchEvent(MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, this.x, this.y, 0, false,
            MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, if (y < 0) -1 else 1))
    }

    override fun clickWithin(area: Rectangle, button: Int) {
        val px = random.gaussianBounded(area.x, area.x + maxOf(1, area.width) - 1, area.centerX.toInt(), maxOf(1, area.width / 6))
        val py = random.gaussianBounded(area.y, area.y + maxOf(1, area.height) - 1, area.centerY.toInt(), maxOf(1, area.height / 6))
        clickMouse(px, py, button)
    }

    override fun releaseMouse(x: Int, y: Int, button: Int) {
        buttonDown = 0
        post(MouseEvent.MOUSE_RELEASED, x, y, button, 1)
    }

    override fun typeKey(key: Char) = typeChar(KeyCharMapper.toUnshifted(key), key)

    override fun typeString(text: String, pressEnter: Boolean) {
        text.forEach { typeKey(it) }
        if (pressEnter) typeChar(KeyEvent.VK_ENTER, '\n')
    }

    override fun typeKeysUntil(keys: KeySequence, condition: () -> Boolean) = holdUntil(keyCode(keys), KeyEvent.CHAR_UNDEFINED, condition)

    override fun getMouseX(): Int = x

    override fun holdMouse(x: Int, y: Int, button: Int) {
        post(MouseEvent.MOUSE_PRESSED, x, y, button, 1)
        buttonDown = button
    }

    override fun isMouseDown(): Boolean = buttonDown != 0

    private fun keyCode(keys: KeySequence): Int = when (keys) {
        KeySequence.LEFT -> KeyEvent.VK_LEFT
        KeySequence.RIGHT -> KeyEvent.VK_RIGHT
        KeySequence.UP -> KeyEvent.VK_UP
        KeySequence.DOWN -> KeyEvent.VK_DOWN
    }
}
