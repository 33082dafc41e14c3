package org.lorvenor;

/**
 * Holds one int, fixed at construction and read through getValue.
 */
public final class IntValueHolder {
    private final int value;
    public static int instanceCount;

    public IntValueHolder(int i) {
        this.value = i;
    }

    public final int getValue() {
        return this.value;
    }
}
