/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.api;

/** An item's definition; the stand-in carries only its name. */
public class ItemComposition {
    private final int id;
    private final String name;

    public ItemComposition(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }

    public String getName() { return name; }
}
