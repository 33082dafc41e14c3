/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.client.ui.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import net.runelite.api.Point;

public final class OverlayUtil {
    private OverlayUtil() {
    }

    /** Draws text at the point with a black shadow. */
    public static void renderTextLocation(Graphics2D graphics, Point location, String text, Color color) {
        graphics.setColor(Color.BLACK);
        graphics.drawString(text, location.getX() + 1, location.getY() + 1);
        graphics.setColor(color);
        graphics.drawString(text, location.getX(), location.getY());
    }
}
