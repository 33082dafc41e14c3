/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.client.ui.overlay;

public enum OverlayPosition {
    DYNAMIC, TOP_LEFT
}
