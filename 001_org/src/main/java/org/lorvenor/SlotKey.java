package org.lorvenor;

public final class SlotKey {

    private final int slot;

    public static int counter;

    public SlotKey(int slot) {
        this.slot = slot;
    }

    public final int getSlot() {
        return this.slot;
    }
}
