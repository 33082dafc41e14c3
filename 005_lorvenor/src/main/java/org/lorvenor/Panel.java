package org.lorvenor;

/** A {@link Widget} kind anchored like {@link AnchoredWidget}: by an id and two scene coordinates ({@link ComponentNode#matches}). */
public abstract non-sealed class Panel implements Widget {
    public abstract int getAnchorX();

    public abstract int getAnchorHeight();

    public abstract int getAnchorWidth();
}
