/*
 * Base activity that logs each lifecycle step and forwards resume, pause and destroy to a page
 * statistics proxy. It also passes activity results and destruction to the share helper, starts
 * the push agent once privacy consent is given, and applies a status bar style. onCreate builds
 * the proxy before the other callbacks use it, and onDestroy releases it and nulls the field, so
 * the null checks in onPause and onResume keep late callbacks from reaching a released proxy.
 */
package com.soldaren.common.ui.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.statistics.ActivityPageStatisticsProxy;
import com.soldaren.common.utils.StatusBarUtils;
import com.umeng.message.PushAgent;

/**
 * <pre>
 *     desc   : 带统计功能的Activity
 * </pre>
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    private final String tag = getClass().getSimpleName();
    private ActivityPageStatisticsProxy pageStatisticsProxy;
    protected BaseActivity mActivity;

    /**
     * 视频桌面和壁纸应用使用浅色模式的白色状态栏，子类可重写
     */
    protected void initStatusBar() {
        // The white color is applied only when setStatusBarLightMode reports success; if light
        // mode could not be set, the status bar is left as it is.
        if ((BaseApplication.isVideoDeskApp() || BaseApplication.isWallpaperApp())
                && StatusBarUtils.setStatusBarLightMode(this)) {
            StatusBarUtils.setColorNoTranslucent(this, ContextCompat.getColor(this, android.R.color.white));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Calls super first, then hands the same request and result codes to the share helper, so
        // share flows started from this activity receive their result.
        ShareHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DDLog.d(tag, "onCreate");
        mActivity = this;
        pageStatisticsProxy = new ActivityPageStatisticsProxy(this);
        // Any exception from starting the push agent is printed and swallowed, so onCreate still
        // goes on to initStatusBar.
        try {
            if (BaseApplication.getBaseApplication().isAgreePrivacy()) {
                PushAgent.getInstance(this).onAppStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initStatusBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DDLog.d(tag, "onDestroy");
        if (pageStatisticsProxy != null) {
            pageStatisticsProxy.onDestroy();
            pageStatisticsProxy = null;
        }
        ShareHelper.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DDLog.d(tag, "onPause");
        if (pageStatisticsProxy != null) {
            pageStatisticsProxy.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DDLog.d(tag, "onResume");
        if (pageStatisticsProxy != null) {
            pageStatisticsProxy.onResume();
        }
    }
}
