/*
 * Wraps one int set at construction and never changed, read back through getValue.
 */
package org.lorvenor;

public final class IntValueHolder {
    private final int value;
    public static int instanceCount;

    public IntValueHolder(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
