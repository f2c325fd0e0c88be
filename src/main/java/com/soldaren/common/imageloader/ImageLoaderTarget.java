/*
 * Glide download target that forwards start, progress and finish events and the final file or
 * failure to a GlideLoadingListener, tagging results with the URL it was created for. Each
 * callback checks for a null listener, so a download can run without one.
 */
package com.soldaren.common.imageloader;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * 把下载进度与结果转给 GlideLoadingListener 的下载 Target.
 */
class ImageLoaderTarget extends GlideDownTarget {
    private final GlideLoadingListener listener;

    ImageLoaderTarget(String url, GlideLoadingListener listener) {
        super(url);
        this.listener = listener;
    }

    @Override
    public void onDownloadStart() {
        if (listener != null) {
            listener.onDownloadStart();
        }
    }

    @Override
    public void onDownloadFinish() {
        if (listener != null) {
            listener.onDownloadFinish();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onResourceReady(@NonNull File resource, Transition<? super File> transition) {
        // The superclass runs before the listener in both result callbacks, keeping
        // GlideDownTarget's handling ahead of the listener's.
        super.onResourceReady(resource, transition);
        if (listener != null) {
            listener.onLoadingComplete(mUrl, resource);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (listener != null) {
            listener.onLoadingFailed(mUrl);
        }
    }
}
