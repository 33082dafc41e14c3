/*
 * Mutable holder of a fixed size, a settable count and two two-dimensional column arrays, reached
 * only through plain getters and setters.
 */
package org.lorvenor;

public final class TableRowData {
    private final int size;
    private int count;
    /**
     * columnTypes and columnValues stay null until set through their setters.
     */
    private Node[][] columnTypes;
    private Object[][] columnValues;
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
     * Nothing ties count to size or to the column arrays, so callers must keep them consistent.
     */
    public final void setCount(int count) {
        this.count = count;
    }

    public final Node[][] getColumnTypes() {
        return columnTypes;
    }

    /**
     * Stores the caller's array reference as given, so later changes the caller makes to it show
     * through the getter.
     */
    public final void setColumnTypes(Node[][] columnTypes) {
        this.columnTypes = columnTypes;
    }

    public final Object[][] getColumnValues() {
        return columnValues;
    }

    public final void setColumnValues(Object[][] columnValues) {
        this.columnValues = columnValues;
    }
}
