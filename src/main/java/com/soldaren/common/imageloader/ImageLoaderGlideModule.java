/*
 * Configures the app-wide Glide instance: applies GlideImageLoader's placeholder and a disk cache
 * in its directory when those are set, and swaps Glide's URL loading for an OkHttp client whose
 * responses report download progress. Manifest module parsing is disabled, so only this module
 * configures Glide.
 */
package com.soldaren.common.imageloader;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 应用的 Glide 配置: 使用 GlideImageLoader 设定的占位图和图片缓存目录.
 */
@GlideModule
public final class ImageLoaderGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Read when Glide first initialises, so the placeholder and cache dir must be set before
        // first use; 0 means no placeholder.
        if (GlideImageLoader.placeholderRes != 0) {
            builder.setDefaultRequestOptions(new RequestOptions().placeholder(GlideImageLoader.placeholderRes));
        }
        if (GlideImageLoader.imageCacheDir != null) {
            // 与 findInCache 打开的 DiskLruCache 同一目录、同样大小
            builder.setDiskCache(new DiskLruCacheFactory(GlideImageLoader.imageCacheDir, 100 * 1024 * 1024));
        }
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // 网络图片经 OkHttp 下载, 响应体换成 OkHttpProgressResponseBody, 向 GlideDownTarget 报告进度
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            // Only the body is wrapped, keyed by the request URL so progress reaches the target
            // for that URL; status and headers are kept.
            return response.newBuilder()
                    .body(new OkHttpProgressResponseBody(chain.request().url().toString(), response.body()))
                    .build();
        }).build();
        // replace drops Glide's default GlideUrl loaders, so every network image goes through this
        // client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
