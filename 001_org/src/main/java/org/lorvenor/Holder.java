package org.lorvenor;

public final class Holder<T> implements Outcome<T> {

    private static String[] cache;
    private final T value;
    public static int count;

    public Holder(T obj) {
        this.value = obj;
    }

    public final T getValue() {
        return this.value;
    }

    public static void setCache(String[] arr) {
        cache = arr;
    }

    public static String[] getCache() {
        return cache;
    }

    static {
        if (getCache() != null) {
            setCache(new String[4]);
        }
    }
}
