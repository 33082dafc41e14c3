package org.lorvenor;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

/**
 * Shared, size-bounded cache of CacheEntry values keyed by string.
 */
public final class ObjectCacheHolder {
    /**
     * Caffeine evicts entries once the size passes about 100. It is safe for concurrent use.
     */
    private static final Cache<String, CacheEntry> cache = Caffeine.newBuilder()
            .maximumSize(100L)
            .build();

    public static final Cache<String, CacheEntry> getCache() {
        return cache;
    }
}
