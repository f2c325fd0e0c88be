package com.soldaren.common;

/**
 * 视频播放缓存: 这里的播放不经缓存, 目录不保存.
 */
public class MediaCacheServer {
    public static void setDefaultCacheDir(String dir) {
    }
}
