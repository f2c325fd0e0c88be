/*
 * Lets Glide load GlideUrl models as InputStreams through an OkHttp Call.Factory, using Glide's
 * OkHttpStreamFetcher for each request. It claims every GlideUrl. Its Factory gives each loader it
 * builds the factory's call factory. The no-argument Factory uses one OkHttpClient, created lazily
 * and shared by every Factory built that way.
 */
package com.soldaren.common.imageloader;

import android.support.annotation.NonNull;

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

	private final Call.Factory callFactory;

	public OkHttpUrlLoader(@NonNull Call.Factory callFactory) {
		this.callFactory = callFactory;
	}

	@Override
	public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
		final OkHttpStreamFetcher okHttpFetcher = new OkHttpStreamFetcher(callFactory, model);
		// The model itself is the cache key of the load data, so caching follows the GlideUrl.
		return new LoadData<InputStream>(model, okHttpFetcher);
	}

	@Override
	public boolean handles(@NonNull GlideUrl url) {
		// Accepts every URL, so this loader claims all GlideUrl models.
		return true;
	}

	public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream>
	{

		private final Call.Factory callFactory;
		private static volatile Call.Factory defaultCallFactory;

		public Factory() {
			this(defaultCallFactory());
		}

		private static Call.Factory defaultCallFactory() {
			// Double-checked locking on the volatile field ensures at most one default client is
			// created.
			if (defaultCallFactory == null) {
				synchronized (Factory.class) {
					if (defaultCallFactory == null) {
						defaultCallFactory = new OkHttpClient();
					}
				}
			}
			return defaultCallFactory;
		}

		@NonNull
		@Override
		public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
			return new OkHttpUrlLoader(callFactory);
		}

		public Factory(@NonNull Call.Factory callFactory) {
			this.callFactory = callFactory;
		}

		@Override
		public void teardown() {
			// no-op
		}
	}
}
