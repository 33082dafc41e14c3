/*
 * Shares one Context through the INSTANCE singleton: Kotlin's lazy calls createHelper on the first
 * getHelper call, synchronized by default, and every later call returns that same object.
 */
package org.lorvenor;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * LazyHolder lazy initializer.
 */
public final class LazyHolder {

    public static final LazyHolder INSTANCE = new LazyHolder();

    private static final Lazy lazyHelper = LazyKt.lazy(LazyHolder::createHelper);

    public static final int MAX_SIZE = 8;

    private LazyHolder() {}

    public final Context getHelper() {
        return (Context) lazyHelper.getValue();
    }

    private static final Context createHelper() {
        return new Context();
    }

}
