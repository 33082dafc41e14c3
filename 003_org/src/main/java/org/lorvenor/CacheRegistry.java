package org.lorvenor;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CacheRegistry {
    public static final CacheRegistry INSTANCE = new CacheRegistry();

    private static final Map<Integer, CachedValue> itemsById = new LinkedHashMap();

    private static final Map<Integer, Handler> handlersById = new LinkedHashMap();

    public static final int MAX_SIZE;

    static {
        MAX_SIZE = 8;
    }

    private CacheRegistry() {
        // Private constructor
    }

    public final Map<Integer, CachedValue> getItemsById() {
        return itemsById;
    }

    public final Map<Integer, Handler> getHandlersById() {
        return handlersById;
    }
}
