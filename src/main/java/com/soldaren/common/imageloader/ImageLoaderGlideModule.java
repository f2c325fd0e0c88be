package com.soldaren.common.imageloader;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

/**
 * 应用的 Glide 配置: 使用 GlideImageLoader 设定的占位图和图片缓存目录.
 */
@GlideModule
public final class ImageLoaderGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        if (GlideImageLoader.placeholderRes != 0) {
            builder.setDefaultRequestOptions(new RequestOptions().placeholder(GlideImageLoader.placeholderRes));
        }
        if (GlideImageLoader.imageCacheDir != null) {
            // 与 findInCache 打开的 DiskLruCache 同一目录、同样大小
            builder.setDiskCache(new DiskLruCacheFactory(GlideImageLoader.imageCacheDir, 100 * 1024 * 1024));
        }
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
