/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.api;

import net.runelite.api.coords.LocalPoint;
import net.runelite.api.coords.WorldPoint;

public class Player extends Actor {
    public Player(String name, WorldPoint worldLocation, LocalPoint localLocation) {
        super(name, worldLocation, localLocation, 200);
    }
}
