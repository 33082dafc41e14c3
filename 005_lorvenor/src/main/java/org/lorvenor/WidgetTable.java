package org.lorvenor;

/** The game client's widget table: per group id, its widgets by component index (null where empty). */
public class WidgetTable {
    private final WidgetData[][] groups;

    public WidgetTable(WidgetData[][] groups) {
        this.groups = groups;
    }

    public WidgetData[][] getGroups() {
        return groups;
    }
}
