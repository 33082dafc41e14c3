package org.lorvenor;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

public final class EntryCache {
    private static final Cache<String, Callback> cache = Caffeine.newBuilder()
            .maximumSize(100)
            .build();

    public static final Cache<String, Callback> getCache(){
        return cache;
    }

}
