package org.lorvenor;

/** A {@link Widget} kind on the scene, anchored by an id and two scene coordinates ({@link ComponentNode#matches}). */
public abstract non-sealed class AnchoredWidget implements Widget {
    public abstract int getAnchorX();

    public abstract int getAnchorHeight();

    public abstract int getAnchorWidth();
}
