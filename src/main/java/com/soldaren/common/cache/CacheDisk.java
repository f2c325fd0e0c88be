/*
 * Stores strings in a DiskLruCache with an expiry trailer appended to each value, and removes
 * expired entries when they are read. Keys pass through CacheUtils.generateCacheKey before
 * reaching the cache, and each entry uses the single value slot 0. put appends the metaTemplate
 * trailer holding write time and lifetime in milliseconds, and get parses it with metaPattern,
 * strips it and returns the text only while it is still live. If opening the cache fails,
 * diskCache stays null and every operation does nothing, returning null or false.
 */
package com.soldaren.common.cache;

import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.soldaren.common.cache.disklrucache.Util;
import com.soldaren.common.utils.CacheUtils;

import java.io.File;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheDisk implements InternalCache {
    private DiskLruCache diskCache;
    private int appVersionCode;
    /**
     * put fills both placeholders; the leading "=====createTime" marker is also where get cuts the
     * stored value.
     */
    static String metaTemplate = "=====createTime{createTime_v}expireMills{expireMills_v}";
    // expireMills may be -1 (never expires)
    static String metaRegex = "=====createTime\\{(\\d{1,})\\}expireMills\\{(-?\\d{1,})\\}";
    private Pattern metaPattern = Pattern.compile(metaRegex);

    public static final long NEVER_EXPIRE = -1;

    public CacheDisk(String diskDir, int appVersionCode, long maxDiskSize) {

        // 创建缓存数据目录
        File cacheDir = null;
        try {
            cacheDir = new File(diskDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            this.appVersionCode = appVersionCode;
            // DiskLruCache drops existing entries when the version passed here differs from the
            // one on disk; 1 is the number of values per entry.
            diskCache = DiskLruCache.open(cacheDir, appVersionCode, 1, maxDiskSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String toCacheKey(String key) {
        return CacheUtils.generateCacheKey(key, false);
    }

    @Override
    public void clear() {
        try {
            if (diskCache != null) {
                // Closes the cache, deletes its files and opens it again empty, so its index and
                // size start afresh.
                File dir = diskCache.getDirectory();
                diskCache.close();
                Util.deleteContents(dir);
                // getMaxSize is read from the closed instance, so the reopened cache keeps the
                // same size limit.
                diskCache = DiskLruCache.open(dir, appVersionCode, 1, diskCache.getMaxSize());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            if (diskCache != null) {
                diskCache.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean contains(String key) {
        try {
            if (diskCache != null) {
                String cacheKey = toCacheKey(key);
                // Expiry is not checked here, so an expired entry still counts as present until a
                // get removes it.
                try (DiskLruCache.Snapshot snapshot = diskCache.get(cacheKey)) {
                    return snapshot != null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void put(String key, Object obj) {
        // Objects are stored through toString and never expire; a null object becomes a null
        // value, which put then ignores.
        put(key, obj != null ? obj.toString() : null, NEVER_EXPIRE);
    }

    @Override
    public void remove(String key) {
        try {
            if (diskCache != null) {
                String cacheKey = toCacheKey(key);
                diskCache.remove(cacheKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (diskCache == null) {
            return null;
        }
        try {
            String cacheKey = toCacheKey(key);
            DiskLruCache.Snapshot snapshot = diskCache.get(cacheKey);
            if (snapshot != null) {
                String content = snapshot.getString(0);
                if (!TextUtils.isEmpty(content)) {
                    Matcher metaMatcher = metaPattern.matcher(content);
                    long createTime = 0, expireMills = 0;
                    // The last match wins; if no trailer matches, both values stay 0, the entry
                    // counts as expired and is removed.
                    while (metaMatcher.find()) {
                        createTime = Long.parseLong(metaMatcher.group(1));
                        expireMills = Long.parseLong(metaMatcher.group(2));
                    }
                    // The value is cut at the first occurrence of the marker.
                    int dividingPosition = content.indexOf("=====createTime");
                    // Example: createTime 1000 and expireMills 60000 keep the entry live while the
                    // clock is below 61000; NEVER_EXPIRE keeps it regardless of time.
                    if (createTime + expireMills > Calendar.getInstance().getTimeInMillis() || expireMills == NEVER_EXPIRE) {
                        return content.substring(0, dividingPosition);
                    } else {
                        diskCache.remove(cacheKey);
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void put(String key, String value) {
        put(key, value, NEVER_EXPIRE);
    }

    public void put(String key, String value, long expire) {
        // Empty keys and empty values are ignored, so an empty string can never be stored.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if (diskCache == null) {
            return;
        }
        String cacheKey = toCacheKey(key);
        try {
            // This get also removes an expired entry; a live one is removed before the new edit.
            if (!TextUtils.isEmpty(get(key))) {
                diskCache.remove(cacheKey);
            }
            DiskLruCache.Editor editor = diskCache.edit(cacheKey);
            if (editor != null) {
                StringBuilder metaData = new StringBuilder(value);
                // For value "abc", a clock of 5000 and NEVER_EXPIRE, the stored string is
                // "abc=====createTime{5000}expireMills{-1}".
                metaData.append(metaTemplate.replace("createTime_v", "" + Calendar.getInstance().getTimeInMillis()).
                        replace("expireMills_v", "" + expire));
                editor.set(0, metaData.toString());
                // The write becomes visible to get only after commit.
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
