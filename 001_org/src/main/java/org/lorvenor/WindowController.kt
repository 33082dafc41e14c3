package org.lorvenor;

import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpSize;
import androidx.compose.ui.window.WindowPosition;

import kotlin.Pair;

class WindowController internal constructor() : WindowControl {

    override fun minimize() {
        // Only the minimized flag changes; restore clears the same flag.
        WindowSizeHolder.instance.windowState.isMinimized = true
    }

    override fun restore() {
        WindowSizeHolder.instance.windowState.isMinimized = false
    }

    override fun getSize(): Pair<Float, Float> {
        // Width and height are in Dp, the same units setSize takes, so a returned pair can be
        // passed back unchanged.
        val width = WindowSizeHolder.instance.windowState.size.width.value
        val height = WindowSizeHolder.instance.windowState.size.height.value
        return Pair(width, height)
    }

    override fun setSize(width: Float, height: Float) {
        // Each float is wrapped as Dp, and both are packed into the single long that DpSize uses.
        WindowSizeHolder.instance.windowState.size = DpSize(Dp(width), Dp(height))
    }

    override fun getPosition(): Pair<Float, Float> {
        val x = WindowSizeHolder.instance.windowState.position.x.value
        val y = WindowSizeHolder.instance.windowState.position.y.value
        return Pair(x, y)
    }

    override fun setPosition(x: Float, y: Float) {
        // Builds a position from Dp coordinates, the same units getPosition reads back.
        WindowSizeHolder.instance.windowState.position = WindowPosition(Dp(x), Dp(y))
    }
}
