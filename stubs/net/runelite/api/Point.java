/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.api;

/** A point on the canvas. */
public final class Point {
    private final int x;
    private final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() { return x; }

    public int getY() { return y; }
}
