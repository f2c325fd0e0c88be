package com.soldaren.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the QQ and WeChat share SDKs: it keeps the credentials it is given and shares nothing.
 */
public class ShareHelper {
    private static Context appContext;
    private static String qqAppId;
    private static String weixinAppId;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setQQZone(String appId, String appKey) {
        qqAppId = appId;
    }

    public static void setWeixin(String appId, String secret) {
        weixinAppId = appId;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onDestory(Activity activity) {
    }
}
