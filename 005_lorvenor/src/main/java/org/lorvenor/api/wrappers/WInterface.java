package org.lorvenor.api.wrappers;

import java.awt.Point;
import java.awt.Rectangle;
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

    // The inspector's properties (InterfaceExplorer.describe): what the host set on the widget's data;
    // -1 where it set none.
    private int number(String name) {
        Object value = data.get(name);
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }

    private boolean flag(String name) {
        return Boolean.TRUE.equals(data.get(name));
    }

    public String getName() { return (String) data.get("name"); }
    public String getText() { return (String) data.get("text"); }
    public String[] getActions() { return (String[]) data.get("actions"); }
    public boolean isVisible() { return data.isDisplayed(); }
    public boolean isBeingDrawn() { return data.isDisplayed(); }
    public boolean isTextShadowed() { return flag("textShadowed"); }
    public boolean isFlippedHorizontally() { return flag("flippedHorizontally"); }
    public Rectangle getAbsoluteBounds() {
        Rectangle bounds = (Rectangle) data.get("bounds");
        return bounds == null ? new Rectangle() : bounds;
    }
    public Point getAbsolutePosition() { return getAbsoluteBounds().getLocation(); }
    public int getWidth() { return getAbsoluteBounds().width; }
    public int getHeight() { return getAbsoluteBounds().height; }
    public int getParentIndex() { return number("parentIndex"); }
    public int getRootIndex() { return number("rootIndex"); }
    public int getUid() { return number("uid"); }
    public int getParentUid() { return number("parentUid"); }
    public int getItemId() { return number("itemId"); }
    public int getItemStackSize() { return number("itemStackSize"); }
    public int getForegroundColor() { return number("foregroundColor"); }
    public int getFontId() { return number("fontId"); }
    public int getTextureId() { return number("textureId"); }
    public int getSpriteId() { return number("spriteId"); }
    public int getAnimation() { return number("animation"); }
    public int getModelId() { return number("modelId"); }
    public int getModelType() { return number("modelType"); }
    public int getModelZoom() { return number("modelZoom"); }
    public int getAlpha() { return number("alpha"); }
    public int getConfig() { return number("config"); }
    public int getRenderCycle() { return number("renderCycle"); }
    public int getButtonType() { return number("buttonType"); }
    public int getShadowColour() { return number("shadowColour"); }
    public int getBorderThickness() { return number("borderThickness"); }
    public int getViewportWidth() { return number("viewportWidth"); }
    public int getViewportHeight() { return number("viewportHeight"); }
    public int getMarginX() { return number("marginX"); }
    public int getMarginY() { return number("marginY"); }
    public int getScrollX() { return number("scrollX"); }
    public int getScrollY() { return number("scrollY"); }
    public int getRotationX() { return number("rotationX"); }
    public int getRotationY() { return number("rotationY"); }
    public int getRotationZ() { return number("rotationZ"); }
}
