package org.lorvenor;

public final class DecodedTableRow {
    public static final int DEFAULT_SIZE = 8;
    private final int capacity;
    private int count;
    private Callback[][] slots;
    private Object[][] values;
    public DecodedTableRow(int capacity) {
        this.capacity = capacity;
    }

    public final int getCapacity() {
        return this.capacity;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int value) {
        this.count = value;
    }

    public final Callback[][] getSlots() {
        return this.slots;
    }

    public final void setSlots(Callback[][] value) {
        this.slots = value;
    }

    public final Object[][] getValues() {
        return this.values;
    }

    public final void setValues(Object[][] value) {
        this.values = value;
    }
}
