/*
 * Shares one static Caffeine cache of string keys to CachedValue entries, capped at 100 entries,
 * with older entries evicted past that size.
 */
package org.lorvenor;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

public final class MemoryResultCache {
    private static final Cache<String, CachedValue> cache;

    static {
        cache = Caffeine.newBuilder()
                .maximumSize(100L)
                .build();
    }

    public static final Cache<String, CachedValue> getCache() {
        return cache;
    }
}
