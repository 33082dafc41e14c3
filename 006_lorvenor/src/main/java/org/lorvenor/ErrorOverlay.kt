/*
 * Draws the plugin's painter output across the viewport on each render, as a dynamic always-on-top
 * overlay, after validating the plugin state. Any throwable raised along the way is logged at
 * error level and not rethrown, so render always returns null.
 */
package org.lorvenor

import java.awt.Dimension
import java.awt.Graphics2D

import net.runelite.client.ui.overlay.Overlay
import net.runelite.client.ui.overlay.OverlayLayer
import net.runelite.client.ui.overlay.OverlayPosition

public class ErrorOverlay internal constructor(private val plugin: ClientPlugin) : Overlay() {

    init {
        this.position = OverlayPosition.DYNAMIC
        this.layer = OverlayLayer.ALWAYS_ON_TOP
        this.priority = 0.25f
    }

    public override fun render(graphics: Graphics2D?): Dimension? {
        try {
            // Validation runs before the null-graphics check, so it happens even when nothing gets
            // drawn.
            plugin.state().validate()
            if (graphics == null) {
                return null
            }
            plugin.painter!!.prepare(graphics)
            // A null painter or viewport makes !! throw here, and the catch below logs it.
            plugin.painter!!.paint(graphics, plugin.viewport!!.width, plugin.viewport!!.height)
            return null
        } catch (e: Throwable) {
            // Rendering failures are logged instead of being passed on to the client.
            val logger = Logging.logger()
            if (logger.isEnabled(LogLevel.ERROR)) {
                logger.log(LogLevel.ERROR, errorPrefix + e.stackTraceToString())
            }
        }
        return null
    }

    internal companion object {
        private val errorPrefix: String = ""
    }
}
