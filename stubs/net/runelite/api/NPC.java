/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.api;

import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;

public class NPC extends Actor {
    private final int id;

    public NPC(int id, String name, WorldPoint worldLocation, LocalPoint localLocation, int logicalHeight) {
        super(name, worldLocation, localLocation, logicalHeight);
        this.id = id;
    }

    public int getId() { return id; }
}
