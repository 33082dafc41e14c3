/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.client.plugins;

/** A plug-in: the client calls startUp when it turns the plug-in on and shutDown when it turns it off. */
public abstract class Plugin {
    protected void startUp() throws Exception {
    }

    protected void shutDown() throws Exception {
    }
}
