package org.lorvenor;

public final class ThreadStateHolder {
    public static final ThreadStateHolder instance = new ThreadStateHolder();

    /**
     * Each thread sees its own value; get returns null until that thread sets one.
     */
    private static final ThreadLocal<ThreadState> threadLocal = new ThreadLocal<>();
    public static final int SIZE;

    static {
        SIZE = 8;
    }

    private ThreadStateHolder() {}

    public final ThreadLocal<ThreadState> getThreadLocal() {
        return threadLocal;
    }
}
