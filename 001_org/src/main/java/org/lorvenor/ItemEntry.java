package org.lorvenor;

public final class ItemEntry extends BaseEntry {
    private final int index;
    private final String label;
    public static int count;

    public ItemEntry(int index, String label) {
        super(null);
        this.index = index;
        this.label = label;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getLabel() {
        return this.label;
    }
}
