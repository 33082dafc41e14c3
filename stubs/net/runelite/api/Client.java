/* Stand-in for the game client's API (not served by any registry): only what the script core calls. */
package net.runelite.api;

import java.awt.Canvas;

public interface Client {
    Canvas getCanvas();
}
