/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.client.ui.overlay;

import java.awt.Graphics2D;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The overlays the client paints; the host calls renderAll on each frame of its canvas. */
public class OverlayManager {
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();

    public boolean add(Overlay overlay) { return overlays.add(overlay); }

    public boolean remove(Overlay overlay) { return overlays.remove(overlay); }

    public List<Overlay> getOverlays() { return overlays; }

    public void renderAll(Graphics2D graphics) {
        for (Overlay overlay : overlays) {
            Graphics2D g = (Graphics2D) graphics.create();
            try {
                overlay.render(g);
            } finally {
                g.dispose();
            }
        }
    }
}
