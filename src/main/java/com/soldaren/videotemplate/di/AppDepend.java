/*
 * Single-instance enum that holds the Application and hands out shared dependencies: the
 * list-server base URL, common request params, prebuilt request builders and a lazily created
 * DataManager. Device and user identifiers are read into static fields when the class loads, and
 * resetUserID refreshes the user ID and MAC address. Calling init with the Application is expected
 * first, otherwise provideContext falls back to BaseApplication.getApplication(). TEST selects
 * which service path provideBaseUrl(host) appends.
 */
package com.soldaren.videotemplate.di;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.net.HttpParameters;
import com.soldaren.common.net.Request;
import com.soldaren.common.utils.AppUtils;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.data.AppDataManager;
import com.soldaren.videotemplate.data.DataManager;
import com.soldaren.videotemplate.data.api.service.impl.ApiServiceImpl;
import com.soldaren.videotemplate.data.sp.AppPreferencesHelper;
import com.soldaren.videotemplate.util.CommonUtil;

public enum AppDepend {
    @SuppressLint("StaticFieldLeak")
    Ins; // 单例

    private Application application;
    private static final String preferencesName = "wallpaper.app.example";
    public static final String mScheme = "https://";
    public static final String mServicePhp = "/wallpaper/wplist.php?";
    public static final String mServiceTestPhp = "/wallpaper/wplist-1.php?";

    /**
     * mUserID and mMacAddr are not final because resetUserID reassigns them. Colons are stripped
     * from the MAC address.
     */
    public static String mUserID = CommonUtil.getUserID();
    public static String mMacAddr = CommonUtil.getMacAddr().replaceAll(":", "");
    public static final String mVersion = CommonUtil.getVersion();
    public static final String mInstallSrc = CommonUtil.getInstallSrc();
    public static final String mDevName = CommonUtil.getDeviceName();

    /**
     * Public, mutable switch that only changes which php path provideBaseUrl(host) builds.
     */
    public static boolean TEST = false;

    public void init(Application application) {
        this.application = application;
    }

    public String provideBaseUrl() {
        // 列表服务器的地址由设置 server_list 给出
        return provideContext().getString(R.string.server_list);
    }

    /**
     * A new parameter set is built on each call, so later requests pick up any identifiers changed
     * by resetUserID.
     */
    public HttpParameters provideCommonParams() {
        return new HttpParameters.Builder()
                .add("user", mUserID)
                .add("uid", MelnodexUserID.ANDROID_ID)
                .add("prod", mVersion)
                .add("isrc", mInstallSrc)
                .add("dev", mDevName)
                .add("vc", ConvertUtils.convertToString(AppUtils.getVersionCode(BaseApplication.getContext()), ""))
                .add("av", ConvertUtils.convertToString(Build.VERSION.SDK_INT, ""))
                .add("platform", "Android")
                .build();
    }

    public Context provideContext() {
        return application == null ? BaseApplication.getApplication() : application;
    }

    private volatile DataManager dataManager;
    /**
     * Double-checked locking on a volatile field means the DataManager is created only once and is
     * seen fully built by other threads. It receives a new ApiServiceImpl and a preferences helper
     * backed by the preferencesName file.
     */
    public DataManager provideDataManager() {
        if (dataManager == null) {
            synchronized (DataManager.class) {
                if (dataManager == null) {
                    dataManager = AppDataManager.create(new ApiServiceImpl(),
                            new AppPreferencesHelper(provideContext(), preferencesName));
                }
            }
        }

        return dataManager;
    }

    public Request.Builder provideRequestBuilder() {
        // Every request starts from the server_list base URL plus the common params. Callers such
        // as getConfig and postFeedback override the URL afterwards.
        return new Request.Builder()
                .baseUrl(provideBaseUrl())
                .params(provideCommonParams());
    }

    /**
     * Uses the same keys as provideCommonParams, but prod, isrc and vc are fixed string literals
     * instead of this app's own values.
     */
    public HttpParameters provideWallpaperCommonParams() {
        return new HttpParameters.Builder()
                .add("user", mUserID)
                .add("uid", MelnodexUserID.ANDROID_ID)
                .add("prod", "WallpaperMelnodex4.1.7.0")
                .add("isrc", "WallpaperMelnodex4.1.7.0_anzhi.apk")
                .add("dev", mDevName)
                .add("vc", "6004170")
                .add("av", ConvertUtils.convertToString(Build.VERSION.SDK_INT, ""))
                .add("platform", "Android")
                .build();
    }

    public void resetUserID() {
        // The MelnodexUserID reset runs before the CommonUtil values are reread.
        MelnodexUserID.resetUserID();
        mUserID = CommonUtil.resetUserID();
        mMacAddr = CommonUtil.resetMacAddr().replaceAll(":", "");
    }

    public String provideBaseUrl(String host) {
        if(TEST) {
            return mScheme + host + mServiceTestPhp;
        } else {
            return mScheme + host + mServicePhp;
        }
    }
}
