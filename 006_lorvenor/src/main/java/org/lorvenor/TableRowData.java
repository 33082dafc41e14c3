package org.lorvenor;

public final class TableRowData {
    private final int size;
    private int count;
    /**
     * cells and slots stay null until set through their setters.
     */
    private Node[][] cells;
    private Object[][] slots;
    public static final int CAPACITY = 8;

    public TableRowData(int size) {
        this.size = size;
    }

    public final int getSize() {
        return size;
    }

    public final int getCount() {
        return count;
    }

    /**
     * count is not checked against size.
     */
    public final void setCount(int count) {
        this.count = count;
    }

    public final Node[][] getCells() {
        return cells;
    }

    public final void setCells(Node[][] cells) {
        this.cells = cells;
    }

    public final Object[][] getSlots() {
        return slots;
    }

    public final void setSlots(Object[][] slots) {
        this.slots = slots;
    }
}
