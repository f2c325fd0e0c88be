/*
 * Derives cache keys from strings as MD5 hex, optionally keeping the file extension, and
 * non-negative integer ids from paths.
 */
package com.soldaren.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheUtils {
    /**
     * 缓存 key: 字符串的 MD5, withSuffix 时保留原扩展名
     */
    public static String generateCacheKey(String key, boolean withSuffix) {
        String md5;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(key.getBytes("UTF-8"))) {
                // Formats each byte as two lowercase hex digits, negative bytes included, giving
                // 32 characters in all.
                sb.append(String.format("%02x", b));
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Used only if MD5 or UTF-8 is not available.
            md5 = String.valueOf(key.hashCode());
        }
        int dot = key.lastIndexOf('.');
        // The extension is kept only when the dot comes after the last slash. So ".png" is
        // appended for a path ending in "p.png", but a dot in a host name before the path is
        // ignored.
        if (withSuffix && dot > key.lastIndexOf('/')) {
            md5 += key.substring(dot);
        }
        return md5;
    }

    /**
     * 本地数据 id, 由路径得出, 同一路径总得同一 id
     */
    public static int generateLocalDataID(String path) {
        // Clearing the sign bit makes the id non-negative. A hash of -1 becomes 2147483647.
        return path.hashCode() & Integer.MAX_VALUE;
    }
}
