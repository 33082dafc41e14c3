/*
 * Wraps one int index, fixed at construction and read through getIndex.
 */
package org.lorvenor;

public final class SlotIndex {
    private final int index;

    public SlotIndex(int index) {
        this.index = index;
    }

    public final int getIndex() { return index; }
}
