package org.lorvenor;

/** A {@link Widget} kind that no menu entry names ({@link ComponentNode#matches} matches none). */
public abstract non-sealed class WidgetView implements Widget {
}
