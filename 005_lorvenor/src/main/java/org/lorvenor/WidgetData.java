package org.lorvenor;

import java.util.HashMap;
import java.util.Map;

/**
 * One widget of the game client as the host copies it into the context: whether it was drawn
 * in the last frame, and its child widgets (null where a slot is empty). Plain state.
 */
public class WidgetData {
    private final boolean displayed;
    private final WidgetData[] children;

    public WidgetData(boolean displayed, WidgetData... children) {
        this.displayed = displayed;
        this.children = children;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public WidgetData[] getChildren() {
        return children;
    }

    private final Map<String, Object> properties = new HashMap<>();

    /** Sets one of the widget's other properties as the host knows them (the names {@code WInterface} reads). */
    public WidgetData with(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    public Object get(String name) {
        return properties.get(name);
    }
}
