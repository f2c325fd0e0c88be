/*
 * Minimal string-keyed cache contract for storing, finding, fetching and removing objects, or
 * clearing everything.
 */
package com.soldaren.common.cache;

/**
 * 缓存接口
 */
public interface InternalCache {
    void clear();

    boolean contains(String key);

    void put(String key, Object value);

    void remove(String key);

    Object get(String key);
}
