package org.lorvenor;

import unnamed.WidgetCache;

/**
 * The widget state of the game client that a {@link ClientContext} holds for {@link WidgetQuery}:
 * the widget table, which groups are open, and the widget cache. The host fills it; plain state.
 */
public class ClientWidgetState {
    private WidgetTable widgetTable;
    private boolean[] groupVisibility;
    private final WidgetCache widgetCache = new WidgetCache();

    public WidgetTable getWidgetTable() {
        return widgetTable;
    }

    public void setWidgetTable(WidgetTable widgetTable) {
        this.widgetTable = widgetTable;
    }

    public boolean[] getGroupVisibility() {
        return groupVisibility;
    }

    public void setGroupVisibility(boolean[] groupVisibility) {
        this.groupVisibility = groupVisibility;
    }

    public WidgetCache getWidgetCache() {
        return widgetCache;
    }
}
