/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.client.ui.overlay;

import java.awt.Dimension;
import java.awt.Graphics2D;

/** Something the client paints over the game view, once per frame, through render. */
public abstract class Overlay {
    private OverlayPosition position = OverlayPosition.TOP_LEFT;
    private OverlayLayer layer = OverlayLayer.ABOVE_SCENE;
    private float priority;

    public abstract Dimension render(Graphics2D graphics);

    public OverlayPosition getPosition() { return position; }

    public void setPosition(OverlayPosition position) { this.position = position; }

    public OverlayLayer getLayer() { return layer; }

    public void setLayer(OverlayLayer layer) { this.layer = layer; }

    public float getPriority() { return priority; }

    public void setPriority(float priority) { this.priority = priority; }
}
