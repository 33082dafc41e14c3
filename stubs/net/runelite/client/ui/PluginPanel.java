/* Stand-in for the game client's API (not served by any registry): only what the plug-in calls. */
package net.runelite.client.ui;

import javax.swing.JPanel;

/** The side panel a plug-in shows in the client's sidebar. */
public abstract class PluginPanel extends JPanel {
}
