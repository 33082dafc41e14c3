package org.lorvenor;

public final class LongKey implements ScriptEvent {
    private final long value;

    public LongKey(long value) {
        this.value = value;
    }

    public final long getValue() { return value; }
}
