/*
 * Gives Glide a download-only target for File results that is also a download progress listener.
 * When the load starts it registers itself in GlideRequestManager under its URL, and on success,
 * failure or clear it removes that entry together with the stored progress. Its size is always
 * SIZE_ORIGINAL, so Glide fetches the full file. Subclasses supply the ProgressListener callbacks;
 * a subclass that overrides onLoadStarted, onResourceReady, onLoadFailed or onLoadCleared must
 * call super, or the URL entry is never added or stays in the map.
 */
package com.soldaren.common.imageloader;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;

import java.io.File;

/**
 * 为了实现图片下载进度监听功能，重写了Target类。
 */
public abstract class GlideDownTarget implements Target<File>,GlideRequestManager.ProgressListener {
	private Request request;
	private final int width;
	private final int height;
	protected final String mUrl;



	/**
	 * Both dimensions are SIZE_ORIGINAL, which passes Util.isValidDimensions, so getSize never
	 * throws for targets built here.
	 */
	protected GlideDownTarget(String url) {
		this(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL,url);
	}

	@Nullable
	@Override
	public Request getRequest() {
		return this.request;
	}

	@Override
	public final void getSize(@NonNull SizeReadyCallback cb) {
		// 告诉Glide target的长宽，这个target 的长宽值就是我们将要下载的图片的长宽值。
		if (!Util.isValidDimensions(this.width, this.height)) {
			throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given" + " width: " + this.width + " and height: " + this.height + ", either provide dimensions in the constructor" + " or call override()");
		} else {
			// Answers at once instead of waiting on a layout pass.
			cb.onSizeReady(this.width, this.height);
		}
	}

	@Override
	public void onLoadCleared(Drawable placeholder) {
		GlideRequestManager.removeListener(this.mUrl);
	}

	@Override
	public void onLoadFailed(Drawable errorDrawable) {
		GlideRequestManager.removeListener(this.mUrl);
	}

	@Override
	public void onLoadStarted(Drawable placeholder) {
		// Registration is keyed only by URL: if two targets load the same URL at once, the later
		// one replaces the earlier, and either one's removal clears the entry for both.
		GlideRequestManager.addListener(this.mUrl, this);
	}

	@Override
	public void setRequest(@Nullable Request request) {
		this.request = request;
	}

	/**
	 * Nothing to remove, because getSize calls back synchronously and never stores the callback.
	 */
	@Override
	public void removeCallback(@NonNull SizeReadyCallback cb) {
		// no-op
	}

	private GlideDownTarget(int width, int height, String url) {
		this.width = width;
		this.height = height;
		this.mUrl = url;
	}

	@Override
	public void onResourceReady(@NonNull File resource, Transition<? super File> transition) {

		// The download has finished, so the progress entry and the stored percentage for this URL
		// are dropped.
		GlideRequestManager.removeListener(this.mUrl);

	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}
}
