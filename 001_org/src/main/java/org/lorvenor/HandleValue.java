package org.lorvenor;

public final class HandleValue implements Handle {
    private final long handle;

    public static int count;

    public HandleValue(long j) {
        this.handle = j;
    }

    public final long getHandle() {
        return this.handle;
    }

    public final long getValue() {
        return this.handle;
    }
}
