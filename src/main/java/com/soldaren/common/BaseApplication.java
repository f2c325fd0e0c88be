/*
 * Stores the running Application in a static field during onCreate so static getters can hand out
 * a Context, then initialises the toast and video helpers with it.
 */
package com.soldaren.common;

import android.app.Application;
import android.content.Context;

import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.VideoUtils;

/**
 * 应用基类: 保存应用实例, 供各模块取得 Context.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return instance;
    }

    public static Application getApplication() {
        return instance;
    }

    public static BaseApplication getBaseApplication() {
        return instance;
    }

    /**
     * 视频桌面应用
     */
    public static boolean isVideoDeskApp() {
        // Picks the app variant by a substring of the package name; returns false before onCreate.
        return instance != null && instance.getPackageName().contains("videodesk");
    }

    /**
     * 壁纸应用
     */
    public static boolean isWallpaperApp() {
        return instance != null && instance.getPackageName().contains("wallpaper");
    }

    /**
     * 是否同意了隐私政策, 子类重写
     */
    public boolean isAgreePrivacy() {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls, so anything they run that reads getContext already sees
        // this instance.
        instance = this;
        ToastUtils.init(this);
        VideoUtils.init(this);
    }
}
