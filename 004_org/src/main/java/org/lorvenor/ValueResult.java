/*
 * Immutable holder for one value of any type, returned through getValue from the Holder interface;
 * a null value is stored as given. It also carries one static Frame array, with a setter and
 * getter shared by all instances.
 */
package org.lorvenor;

import org.lorvenor.Results.Holder;

public final class ValueResult<T> implements Holder<T> {
    private final T value;
    public static int counter;
    private static core.Frame[] cache;

    public ValueResult(T value) {
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }

    public static void setCache(core.Frame[] frames) {
        cache = frames;
    }

    public static core.Frame[] getCache() {
        return cache;
    }

    static {
        if (getCache() != null) {
            setCache(new core.Frame[1]);
        }
    }
}
