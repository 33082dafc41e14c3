/* Stand-in for the game client's API (not served by any registry): only what the script core calls. */
package net.runelite.api.events;

public class GameStateChanged {
}
