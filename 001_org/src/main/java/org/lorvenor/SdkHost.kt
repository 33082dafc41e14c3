package org.lorvenor

import androidx.compose.runtime.Composer
import java.awt.Graphics

/** A host of an SDK script: it paints nothing of its own, so the default renderer paints. */
interface SdkHost : PaintableWidget {
    override fun paint(graphics: Graphics) = OverlayRenderer.paint(this, graphics)

    override fun paintAt(graphics: Graphics, x: Int, y: Int) = OverlayRenderer.paintArea(this, graphics, x, y)

    override fun compose(composer: Composer, changed: Int) = OverlayRenderer.compose(this, composer, changed)
}
