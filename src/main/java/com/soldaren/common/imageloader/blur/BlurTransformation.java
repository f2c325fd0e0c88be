/*
 * Glide bitmap transformation that shrinks the source by an integer sampling factor into a pooled
 * ARGB_8888 bitmap, then box-blurs its pixels in two passes. transform draws the scaled copy,
 * copies the pixels out, runs blurPass along rows into tmp, runs it again over that transposed
 * data back into pixels, and writes them back. equals, hashCode and updateDiskCacheKey all depend
 * on radius and sampling, so transformations with equal settings produce equal cache keys.
 */
package com.soldaren.common.imageloader.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 模糊: 先按 sampling 缩小, 再以 radius 做横竖两遍均值模糊.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.soldaren.common.imageloader.blur.BlurTransformation";
    private final int radius;
    private final int sampling;

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division; the max keeps each side at least 1 pixel, e.g. a 30x10 source with
        // sampling 16 gives 1x1.
        int w = Math.max(1, toTransform.getWidth() / sampling);
        int h = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas makes the full-size source, drawn at the origin, land inside the w x
        // h bitmap; FILTER_BITMAP_FLAG smooths the downscale.
        canvas.scale(1f / sampling, 1f / sampling);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurPass(pixels, tmp, w, h);
        // The second pass reads the transposed result, so its width is h and its height w;
        // transposing again restores the row-major w x h layout.
        blurPass(tmp, pixels, h, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 一遍横向均值模糊, 结果转置写入 dst, 两遍即横竖都模糊
     */
    private void blurPass(int[] src, int[] dst, int w, int h) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                // Neighbours outside the row are clamped to the edge pixel, so there are always
                // 2*radius+1 samples; with radius 2 at x=0 the pixel at x=0 is counted three
                // times.
                for (int k = -radius; k <= radius; k++) {
                    int c = src[y * w + Math.min(w - 1, Math.max(0, x + k))];
                    // The unsigned shift avoids sign extension, so alpha stays within 0..255.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = 2 * radius + 1;
                // Writing at x*h+y transposes: row y, column x of src becomes row x, column y of
                // dst; each channel average is truncated.
                dst[x * h + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + sampling).getBytes(CHARSET));
    }
}
