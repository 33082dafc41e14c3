package org.lorvenor.api.wrappers;

import java.util.ArrayList;
import java.util.List;
import org.lorvenor.ClientContext;
import org.lorvenor.WidgetData;

/** A script's view of one game widget: the client's data for it and its index in its group or parent. */
public class WInterface {
    private final ClientContext context;
    private final WidgetData data;
    private final int index;

    public WInterface(ClientContext context, WidgetData data, int index) {
        this.context = context;
        this.data = data;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isBeingDisplayed() {
        return data.isDisplayed();
    }

    /** The child widgets, each with its slot index; empty slots are left out. */
    public List<WInterface> getChildren() {
        List<WInterface> result = new ArrayList<>();
        WidgetData[] children = data.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] != null) result.add(new WInterface(context, children[i], i));
        }
        return result;
    }

    public WInterface getChild(int childIndex) {
        WidgetData[] children = data.getChildren();
        if (childIndex < 0 || childIndex >= children.length || children[childIndex] == null) return null;
        return new WInterface(context, children[childIndex], childIndex);
    }
}
