/*
 * Pairs a fixed integer id with two mutable two-dimensional arrays, one of callbacks and one of
 * values.
 */
package org.lorvenor;

public final class Table {
    public static final int VERSION = 8;

    private final int id;
    /**
     * Both arrays stay null until their setters are called.
     */
    private Callback[][] slots;
    private Object[][] values;

    public Table(int id) {
        this.id = id;
    }

    public final int getId(){

        return this.id;
    }
    /**
     * Returns the stored array itself, so a change made through the result changes this table's
     * contents.
     */
    public final Callback[][] getSlots() {
        return this.slots;
    }

    public final void setSlots(Callback[][] slots) {
        this.slots = slots;
    }

    public final Object[][] getValues() {
        return this.values;
    }

    public final void setValues(Object[][] values) {
        this.values = values;
    }
}
