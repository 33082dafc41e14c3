/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.api.coords;

import net.runelite.api.Client;

/** A point of the loaded scene in local units (128 per tile). */
public final class LocalPoint {
    private final int x;
    private final int y;

    public LocalPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** The centre of world tile (x, y), or null when it is outside the 104-tile scene. */
    public static LocalPoint fromWorld(Client client, int x, int y) {
        int sx = x - client.getBaseX();
        int sy = y - client.getBaseY();
        if (sx < 0 || sy < 0 || sx >= 104 || sy >= 104) return null;
        return new LocalPoint((sx << 7) + 64, (sy << 7) + 64);
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getSceneX() { return x >>> 7; }

    public int getSceneY() { return y >>> 7; }
}
