package com.soldaren.common;

/**
 * 视频播放缓存.
 */
public class MediaCacheServer {
    private static String defaultCacheDir;

    public static void setDefaultCacheDir(String dir) {
        defaultCacheDir = dir;
    }
}
