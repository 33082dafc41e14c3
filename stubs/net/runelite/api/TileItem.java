/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.api;

import net.runelite.api.coords.LocalPoint;

/** An item lying on a tile. */
public class TileItem {
    private final int id;
    private final int quantity;
    private final LocalPoint localLocation;

    public TileItem(int id, int quantity, LocalPoint localLocation) {
        this.id = id;
        this.quantity = quantity;
        this.localLocation = localLocation;
    }

    public int getId() { return id; }

    public int getQuantity() { return quantity; }

    public LocalPoint getLocalLocation() { return localLocation; }
}
