package org.lorvenor

import androidx.compose.runtime.Composer
import java.awt.Color
import java.awt.Graphics

/** Default paint of a script host: a cross at the mouse, no overlay and no composed content. */
object OverlayRenderer {
    fun paintDefault(host: PaintableWidget, graphics: Graphics, x: Int, y: Int) {
        graphics.color = Color.GREEN
        graphics.drawLine(x - 5, y, x + 5, y)
        graphics.drawLine(x, y - 5, x, y + 5)
    }

    fun paint(host: PaintableWidget, graphics: Graphics) {}

    fun paintArea(host: PaintableWidget, graphics: Graphics, x: Int, y: Int) = paintDefault(host, graphics, x, y)

    fun compose(host: PaintableWidget, composer: Composer, changed: Int) {}
}
