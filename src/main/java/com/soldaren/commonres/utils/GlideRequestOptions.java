/*
 * Holds three Glide RequestOptions that are shared across the app. Each is built on its first
 * request and then reused. One applies a grayscale bitmap transform. The other two use a single
 * drawable for loading, failure and null-model states.
 */
package com.soldaren.commonres.utils;

import com.bumptech.glide.request.RequestOptions;
import com.soldaren.commonres.R;

import jp.wasabeef.glide.transformations.GrayscaleTransformation;

public class GlideRequestOptions {
    private static RequestOptions grayOptions;
    private static RequestOptions levelBgOptions;
    private static RequestOptions transparentOptions;

    private GlideRequestOptions() {

    }

    public static RequestOptions getGrayRequestOptions() {
        if (grayOptions == null) {
            // The grayscale transform turns every image loaded with these options gray.
            grayOptions = RequestOptions.bitmapTransform(new GrayscaleTransformation());
        }

        return grayOptions;
    }


    public static RequestOptions getLevelBgRequestOptions() {
        if (levelBgOptions == null) {
            // In Glide, placeholder shows while loading, error shows when the load fails, and
            // fallback shows when the model is null; all three use the level background shape.
            levelBgOptions = new RequestOptions()
                    .error(R.drawable.common_level_bg_color_shape)
                    .fallback(R.drawable.common_level_bg_color_shape)
                    .placeholder(R.drawable.common_level_bg_color_shape);
        }

        return levelBgOptions;
    }

    public static RequestOptions getTransparentOptions() {
        if (transparentOptions == null) {
            // The same three states use a transparent shape, so nothing visible appears until the
            // image arrives.
            transparentOptions = new RequestOptions()
                    .error(R.drawable.common_transparent_bg_color_shape)
                    .fallback(R.drawable.common_transparent_bg_color_shape)
                    .placeholder(R.drawable.common_transparent_bg_color_shape);
        }

        return transparentOptions;
    }
}
