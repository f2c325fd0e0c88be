/*
 * Download callbacks run on the download thread, so implementations must post to the main thread
 * before touching views.
 */
package com.soldaren.common.download;

/**
 * 下载回调, 在下载线程中调用.
 */
public interface IDownloadListener {
    void onDownloadStart(DownloadData data);

    void onDownloadProgress(DownloadData data);

    void onDownloadFinish(DownloadData data);

    void onDownloadCancel(DownloadData data);

    /** errorCode: -1 网络错误, 其它为服务器返回的状态码. */
    void onDownloadFailed(DownloadData data, int errorCode);
}
