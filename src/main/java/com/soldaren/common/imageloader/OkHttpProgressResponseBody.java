/*
 * Wraps an OkHttp response body so that bytes read through its source report download progress to
 * the listener GlideRequestManager holds for the URL. Reads go through ProgressForwardingSource,
 * which keeps a running byte total and passes it to updateProgress. That method fires start on the
 * first update and finish at the end of the body, and in between reports a percentage only when it
 * changes, storing the last one in progressValues.
 */
package com.soldaren.common.imageloader;

import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class OkHttpProgressResponseBody extends ResponseBody {

	private ResponseBody responseBody;
	private GlideRequestManager.ProgressListener listener;
	private BufferedSource bufferedSource;
	private String url;

	public OkHttpProgressResponseBody(String url, ResponseBody responseBody) {

		this.url = url;
		this.responseBody = responseBody;
		// The listener is looked up once, here; a target registered for this URL after the body is
		// created gets no progress from it.
		this.listener = GlideRequestManager.listeners.get(this.url);
	}

	@Override
	public long contentLength() {
		return this.responseBody.contentLength();
	}

	@Override
	@Nullable
	public MediaType contentType() {
		return this.responseBody.contentType();
	}

	@Override
	public BufferedSource source() {
		// Created once and reused, so the running byte total covers the whole body across repeated
		// source() calls.
		if (bufferedSource == null) {
			bufferedSource = Okio.buffer(new ProgressForwardingSource(responseBody.source()));
		}
		return bufferedSource;
	}

	/**
	 * 在 okio 获取图片字节流的过程中，调用回调接口，告知监听者图片的下载进度
	 */
	private void updateProgress(String url, long progress, long contentLength) {
		// 如果 listener 为 null，说明已经下载完成或没有监听者，无需传递下载进度
		if (listener == null) {
			return;
		}

		Integer oldProgress = GlideRequestManager.progressValues.get(url);
		// 第一次更新进度
		if (oldProgress == null) {
			listener.onDownloadStart();
		}

		// 判断下载是否已经完成; 长度未知(-1)时只在读到末尾(progress 置为 -1)时完成
		if (progress == contentLength) {
			listener.onDownloadFinish();
			// Also drops the stored percentage, and nulling the field makes any later reads return
			// early.
			GlideRequestManager.removeListener(url);
			listener = null; // 下载完成了，无需传递
			return;
		}

		// 计算新的下载进度值; 长度未知时停在 0
		int newProgress = contentLength > 0 ? (int)(100.0f * progress / contentLength) : 0;
		// 如果进度没有变化，则无需传递
		if (oldProgress != null && newProgress == oldProgress) {
			return;
		}

		listener.onProgress(newProgress);
		GlideRequestManager.progressValues.put(url, newProgress);
	}

	private class ProgressForwardingSource extends ForwardingSource {

		long totalBytesRead = 0;

		ProgressForwardingSource(Source source) {
			super(source);
		}

		@Override
		public long read(Buffer sink, long byteCount) throws IOException {
			long bytesRead = super.read(sink, byteCount);
			long fullLength = responseBody.contentLength();
			// At the end of the stream the total is set to the full length, so the next progress
			// check sees progress == contentLength and fires finish even if the length is unknown
			// (-1).
			if (bytesRead == -1) {
				this.totalBytesRead = fullLength;
			} else {
				this.totalBytesRead += bytesRead;
			}
			updateProgress(url, this.totalBytesRead, fullLength);
			return bytesRead;
		}
	}

}
