/*
 * Forwards Glide's options, component registration and manifest-parsing switch to one
 * ImageLoaderGlideModule, and reports no excluded module classes.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.common.imageloader.ImageLoaderGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Glide 注解处理器为 ImageLoaderGlideModule 生成的类 (本构建不跑注解处理器, 手写); Glide 按此类名反射加载.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Single delegate for the object's lifetime: every override below routes to this same
     * instance.
     */
    private final ImageLoaderGlideModule appGlideModule = new ImageLoaderGlideModule();

    public GeneratedAppGlideModuleImpl() {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set skips no manifest-declared module. Whether manifests are parsed at all is
        // decided by the delegate's isManifestParsingEnabled.
        return Collections.emptySet();
    }
}
