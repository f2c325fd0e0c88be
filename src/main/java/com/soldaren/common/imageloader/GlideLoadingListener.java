/*
 * Adds completion with the local file and failure callbacks, both given the URL, to the download
 * progress callbacks.
 */
package com.soldaren.common.imageloader;

import java.io.File;

/**
 * 图片下载回调: 进度, 以及下载后的本地文件.
 */
public interface GlideLoadingListener extends GlideRequestManager.ProgressListener {
    void onLoadingComplete(String url, File file);

    void onLoadingFailed(String url);
}
