/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.api;

/** A projectile in flight from local point (x1, y1), now at local point (x, y). */
public class Projectile {
    private final int id;
    private final int x1;
    private final int y1;
    private final double x;
    private final double y;

    public Projectile(int id, int x1, int y1, double x, double y) {
        this.id = id;
        this.x1 = x1;
        this.y1 = y1;
        this.x = x;
        this.y = y;
    }

    public int getId() { return id; }

    public int getX1() { return x1; }

    public int getY1() { return y1; }

    public double getX() { return x; }

    public double getY() { return y; }
}
