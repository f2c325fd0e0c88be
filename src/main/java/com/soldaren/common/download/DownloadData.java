/*
 * Mutable state of one download: source URL, destination path, total bytes and bytes received so
 * far.
 */
package com.soldaren.common.download;

/**
 * 一个下载任务的状态.
 */
public class DownloadData {
    public String url;
    public String destPath;
    public long total_size;
    public long down_size;
}
