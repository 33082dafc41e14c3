/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.api;

import java.awt.Graphics2D;
import net.runelite.api.coords.LocalPoint;

/**
 * Where a scene point shows on the canvas. The stand-in has no camera: it lays the 104x104-tile
 * scene flat over the canvas (north up) and centres the text on the point, zOffset pixels up.
 */
public final class Perspective {
    private Perspective() {
    }

    public static Point getCanvasTextLocation(Client client, Graphics2D graphics, LocalPoint point, String text, int zOffset) {
        if (point == null || client.getCanvas() == null) return null;
        int width = client.getCanvas().getWidth();
        int height = client.getCanvas().getHeight();
        int x = (int) ((long) point.getX() * width / (104 * 128));
        int y = height - (int) ((long) point.getY() * height / (104 * 128)) - zOffset / 10;
        return new Point(x - graphics.getFontMetrics().stringWidth(text) / 2, y);
    }
}
