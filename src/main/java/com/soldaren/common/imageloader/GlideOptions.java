/*
 * RequestOptions subclass whose centerCrop casts the result back to GlideOptions so chained calls
 * keep the subclass type.
 */
package com.soldaren.common.imageloader;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 注解处理器为 ImageLoaderGlideModule 生成的 RequestOptions 子类 (本构建不跑注解处理器, 只写用到的成员).
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    @NonNull
    @CheckResult
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }
}
