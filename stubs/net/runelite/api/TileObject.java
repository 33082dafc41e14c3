/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.api;

import net.runelite.api.coords.LocalPoint;

/** An object on a tile; kind is 0 decorative, 1 wall, 2 ground, 3 game object. */
public class TileObject {
    private final int id;
    private final String name;
    private final int kind;
    private final LocalPoint localLocation;

    public TileObject(int id, String name, int kind, LocalPoint localLocation) {
        this.id = id;
        this.name = name;
        this.kind = kind;
        this.localLocation = localLocation;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public int getKind() { return kind; }

    public LocalPoint getLocalLocation() { return localLocation; }
}
