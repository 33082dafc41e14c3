/*
 * Holds one shared instance and two static insertion-ordered maps keyed by Integer, one of
 * CacheEntry and one of Options. Both getters return the same live maps, so every caller reads and
 * changes the same entries. maxSize is set to 8.
 */
package org.lorvenor;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CacheRegistry {
    public static final CacheRegistry INSTANCE;
    private static final Map<Integer, CacheEntry> objectCache;
    private static final Map<Integer, Options> valueCache;
    public static final int maxSize;

    private CacheRegistry() {
    }

    public final Map<Integer, CacheEntry> getObjectCache() {
        return objectCache;
    }

    public final Map<Integer, Options> getValueCache() {
        return valueCache;
    }

    static {
        INSTANCE = new CacheRegistry();
        objectCache = new LinkedHashMap();
        valueCache = new LinkedHashMap();
        maxSize = 8;
    }
}
