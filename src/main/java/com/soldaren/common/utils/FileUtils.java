/*
 * File helpers for checking existence, deleting recursively, measuring the size of a file tree,
 * saving a Bitmap as JPEG, and writing a string to a file as UTF-8. Each reports failure as false
 * instead of throwing an IOException.
 */
package com.soldaren.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {
    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 删除文件, 目录连同其内容一起删除
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first, because a directory can only be deleted once it is empty. A
                // child's failure is ignored, so only the top-level delete decides the result.
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * 文件或目录的大小(字节)
     */
    public static long getDirSize(String path) {
        return getSize(new File(path));
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // Also reached for a missing path, where length gives 0.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    /**
     * 以 JPEG 保存图片到 dir/name
     */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String name, int quality) {
        if (bitmap == null) {
            return false;
        }
        File folder = new File(dir);
        // mkdirs can fail or the folder may already exist. Only a folder that is still missing
        // after mkdirs fails the save.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            // quality is the JPEG quality from 0 to 100. An existing file of the same name is
            // overwritten, and the stream is closed even if compress fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeString2SDCardFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result is not checked. If the folder is still missing, opening the stream fails
            // and the method returns false.
            parent.mkdirs();
        }
        // Overwrites any existing content, and the stream is closed on both success and failure.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
