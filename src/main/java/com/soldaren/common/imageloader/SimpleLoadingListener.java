/*
 * Callback pair reporting, per image URL, whether a load succeeded or failed with a message.
 */
package com.soldaren.common.imageloader;

/**
 * 图片加载结果回调.
 */
public interface SimpleLoadingListener {
    void onSuccess(String url);

    void onFail(String url, String message);
}
