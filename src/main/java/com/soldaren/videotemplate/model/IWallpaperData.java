package com.soldaren.videotemplate.model;

/**
 * 动态墙纸接口.
 */
public interface IWallpaperData {

    /**
     * 获取 ID
     *
     * @return int
     */
    int getDataid();

    /**
     * 获取名称.
     *
     * @return String
     */
    public String getName();

    /**
     * 是否为视频.
     *
     * @return boolean
     */
    boolean isVideo();
}
