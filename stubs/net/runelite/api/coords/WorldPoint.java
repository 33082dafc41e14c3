/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.api.coords;

/** A tile of the world map. */
public final class WorldPoint {
    private final int x;
    private final int y;
    private final int plane;

    public WorldPoint(int x, int y, int plane) {
        this.x = x;
        this.y = y;
        this.plane = plane;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getPlane() { return plane; }

    /** Its x, y and plane, as the client's own type prints them. */
    @Override
    public String toString() { return "WorldPoint(x=" + x + ", y=" + y + ", plane=" + plane + ")"; }
}
