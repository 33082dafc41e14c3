package org.lorvenor;

/**
 * Holds the per-thread state.
 */
public final class ThreadContext {
    public static final ThreadContext INSTANCE = new ThreadContext();
    private static final ThreadLocal<ThreadState> threadLocal = new ThreadLocal<>();
    public static final int MAX_SLOTS = 8;

    private ThreadContext() {}

    public final ThreadLocal<ThreadState> getThreadLocal() {
        return threadLocal;
    }
}
