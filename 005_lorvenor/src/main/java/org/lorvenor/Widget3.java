package org.lorvenor;

/** A {@link Widget} kind known by one index, which a menu entry names ({@link ComponentNode#matches}). */
public abstract non-sealed class Widget3 implements Widget {
    public abstract int getIndex2();
}
