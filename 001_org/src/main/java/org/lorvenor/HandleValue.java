package org.lorvenor;

public final class HandleValue implements Handle {
    private final long handle;

    public static int count;

    public HandleValue(long handle) {
        this.handle = handle;
    }

    public final long getHandle() {
        return this.handle;
    }

    public final long getValue() {
        return this.handle;
    }
}
