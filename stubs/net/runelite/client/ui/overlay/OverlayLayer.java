/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.client.ui.overlay;

public enum OverlayLayer {
    ABOVE_SCENE, ABOVE_WIDGETS, ALWAYS_ON_TOP
}
