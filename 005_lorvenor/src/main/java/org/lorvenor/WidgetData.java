package org.lorvenor;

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
}
