/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.api.widgets;

import java.awt.Rectangle;

/** A piece of the game's interface: plain state. */
public class Widget {
    private final Rectangle bounds;
    private final int itemId;
    private final int itemQuantity;
    private final Widget[] children;

    public Widget(Rectangle bounds, int itemId, int itemQuantity, Widget[] children) {
        this.bounds = bounds;
        this.itemId = itemId;
        this.itemQuantity = itemQuantity;
        this.children = children;
    }

    public Rectangle getBounds() { return bounds; }

    public int getItemId() { return itemId; }

    public int getItemQuantity() { return itemQuantity; }

    public Widget[] getChildren() { return children; }

    private String text;
    private Widget parent;
    private boolean hidden;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public Widget getParent() { return parent; }
    public void setParent(Widget parent) { this.parent = parent; }
    /** Hidden when it or a parent is hidden. */
    public boolean isHidden() { return hidden || parent != null && parent.isHidden(); }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
}
