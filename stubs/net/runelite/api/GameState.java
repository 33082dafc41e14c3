/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.api;

public enum GameState {
    STARTING, LOGIN_SCREEN, LOGGING_IN, LOADING, LOGGED_IN, HOPPING
}
