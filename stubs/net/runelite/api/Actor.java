/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.api;

import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;

/** Someone on the scene: plain state. */
public class Actor {
    private final String name;
    private final WorldPoint worldLocation;
    private final LocalPoint localLocation;
    private final int logicalHeight;

    public Actor(String name, WorldPoint worldLocation, LocalPoint localLocation, int logicalHeight) {
        this.name = name;
        this.worldLocation = worldLocation;
        this.localLocation = localLocation;
        this.logicalHeight = logicalHeight;
    }

    public String getName() { return name; }

    public WorldPoint getWorldLocation() { return worldLocation; }

    public LocalPoint getLocalLocation() { return localLocation; }

    public int getLogicalHeight() { return logicalHeight; }
}
