/*
 * Stores one Serializable object per named file under a shared cache directory and treats the file
 * as stale once its modification time falls outside the validity window. Callers check
 * isCacheOutOfDate, read with readCache, which returns null on any failure, and write with
 * writeCache, which overwrites the file and so resets its age.
 */
package com.soldaren.common.duoduolist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 列表缓存: 以文件保存在默认缓存目录下, 超过有效期即为过期.
 */
public class MelnodexCache<T extends Serializable> {
    private static String sDefaultCachePath;

    private final File file;
    private final long validTime;

    public MelnodexCache(String name, long validTime) {
        // The directory is captured here, so setDefaultCachePath must be called before any cache
        // object is created.
        this.file = new File(sDefaultCachePath, name);
        this.validTime = validTime;
    }

    public static void setDefaultCachePath(String path) {
        sDefaultCachePath = path;
    }

    public boolean isCacheOutOfDate() {
        // Example: validTime 60000 and a file written 90000 ms ago gives 90000 > 60000, so it is
        // out of date; a missing file is always out of date.
        return !file.exists() || System.currentTimeMillis() - file.lastModified() > validTime;
    }

    @SuppressWarnings("unchecked")
    public T readCache() {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public void writeCache(T data) throws IOException {
        // Creates the cache directory on first write.
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(data);
        }
    }
}
