/*
 * Static helper that recursively empties a directory while keeping the directory itself.
 */
package com.soldaren.common.cache.disklrucache;

import java.io.File;
import java.io.IOException;

public final class Util {
    private Util() {
    }

    /**
     * 删除目录下的所有内容(保留目录本身)
     */
    public static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable path, which is reported as an
        // IOException.
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first because File.delete fails on a non-empty
                // directory.
                deleteContents(file);
            }
            if (!file.delete()) {
                // Stops at the first failure, leaving later entries in place.
                throw new IOException("failed to delete file: " + file);
            }
        }
    }
}
