/*
 * Shares one static Slot array that HashLookup.find reads; class loading seeds a three-element
 * array, which setSlots may replace.
 */
package org.lorvenor;

import java.util.Iterator;

public final class SlotPool {
    private static Slot[] slots;

    public static Iterator<ChildEntry> chainIterator(NodeTable entry) {
        return new ChainIterator(entry);
    }

    static {
        if (SlotPool.getSlots() == null) {
            SlotPool.setSlots(new Slot[3]);
        }
    }

    public static void setSlots(Slot[] value) {
        slots = value;
    }

    public static Slot[] getSlots() {
        return slots;
    }
}
