package com.soldaren.videotemplate.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.soldaren.common.duoduolist.MelnodexList;

import java.lang.ref.WeakReference;

/**
 * 数据列表管理类.
 */
public enum ListManager {
    /**
     * A single enum constant gives one cache shared by the whole process.
     */
    Ins;

    public static final int TYPE_USER_MADE_VIDEO = 1;

    /**
     * The outer key is the list type and the inner key comes from buildKey. Lists are held weakly,
     * so once nothing else uses a list it can be collected, and getOrCreate then builds a new one.
     */
    private SparseArray<SparseArray<WeakReference<? extends MelnodexList<?>>>> caches = new SparseArray<>();

    /**
     * build key from params
     *
     * @param params string params
     * @return key
     */
    private int buildKey(String... params) {
        // A null or empty params gives key 0, which is the key getUserMadeVideoList uses.
        if (params == null || params.length == 0) {
            return 0;
        }
        // Each param is followed by "_", so ("a", "b") hashes the string "a_b_".
        StringBuilder builder = new StringBuilder();
        for (String param : params) {
            builder.append(param).append("_");
        }
        return builder.toString().hashCode();
    }

    /**
     * 获取用户视频列表.
     */
    @NonNull
    public UserMadeVideoList getUserMadeVideoList() {
        int key = buildKey();
        // The factory passes the cache key to the list as its id. Here the key is 0, so
        // getUserMadeVideoListById(0) finds this same list.
        return getOrCreate(TYPE_USER_MADE_VIDEO, key, (type, id) -> new UserMadeVideoList(id));
    }

    /**
     * 获取用户视频列表.
     */
    @Nullable
    public UserMadeVideoList getUserMadeVideoListById(int id) {
        // Never creates a list. Returns null if the list was never built or has already been
        // collected.
        return getCached(TYPE_USER_MADE_VIDEO, id);
    }

    /**
     * 获取已缓存的数据列表.
     *
     * @param type     列表类型
     * @param key      列表key
     * @param <T>      数据类型
     * @return 内存中已缓存的数据列表；若无缓存，返回null.
     */
    @Nullable
    private <T extends MelnodexList<?>> T getCached(int type, int key) {
        SparseArray<WeakReference<? extends MelnodexList<?>>> cache = caches.get(type);
        if (cache == null) {
            return null;
        }
        //noinspection unchecked
        WeakReference<T> listWeakRef = (WeakReference<T>) cache.get(key);
        // get() returns null once the list has been collected, even though the stale entry stays
        // in the cache.
        return listWeakRef == null ? null : listWeakRef.get();
    }

    /**
     * 获取已缓存的数据列表；若无已缓存的列表，则使用工厂创建一个并加入缓存.
     *
     * @param type     列表类型
     * @param key      列表key
     * @param factory  列表工厂
     * @param <T>      数据类型
     * @return 数据列表；
     */
    @SuppressWarnings("unchecked")
    private <T extends MelnodexList<?>> T getOrCreate(int type, int key, @NonNull ListManager.ListFactory<T> factory) {
        T cachedList = getCached(type, key);
        if (cachedList == null) {
            // The new list is put in the cache before it is returned. The caller's strong
            // reference is what keeps it alive.
            cachedList = factory.create(type, key);
            putCached(type, key, cachedList);
        }
        return cachedList;
    }

    /**
     * 将数据列表放入缓存.
     *
     * @param type 列表类型
     * @param key  列表key
     * @param list 数据列表
     * @param <T>  数据类型
     */
    private <T extends MelnodexList<?>> void putCached(int type, int key, T list) {
        SparseArray<WeakReference<? extends MelnodexList<?>>> cache = caches.get(type);
        if (cache == null) {
            cache = new SparseArray<>();
            caches.put(type, cache);
        }
        cache.put(key, new WeakReference<T>(list));
    }

    /**
     * 数据工厂.
     *
     * @param <T> 数据类型
     */
    private interface ListFactory<T> {
        T create(int type, int key);
    }
}
