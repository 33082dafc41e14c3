package org.lorvenor;

/**
 * An event that carries one long, fixed at construction.
 */
public final class LongHolder implements ScriptEvent {
    private final long value;
    public static int instanceCount;

    public LongHolder(long j) {
        this.value = j;
    }

    public final long getValue() {
        return this.value;
    }
}
