/*
 * Enum singleton Ins that keeps the current DDAdConfig, initialises TTAdSdk and GDTADManager from
 * it, creates per-source IADUtils and forwards host actions to the configured IAdSdk. init must
 * succeed before getContext or getAdUtils is used, because getContext reads adConfig directly. A
 * first init starts both SDKs; later calls reapply only what changed: an SDK when its app id
 * differs, and the direct-download network type when downTip flips.
 */
package com.soldaren.common.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.comm.managers.GDTADManager;
import com.soldaren.common.ad.adutil.BaiduAdUtil;
import com.soldaren.common.ad.adutil.GDTAdUtil;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.adutil.TTAdUtil;

import java.util.HashMap;

/**
 * 广告SDK基础信息
 */

public enum DDAdSdk {
    Ins;

    private static final String logTag = "DDAdSdk";
    private static final String eventTtAdSdkInit = "EVENT_TT_AD_SDK_INIT";

    /**
     * Null until the first successful init; each later init replaces it whole.
     */
    private DDAdConfig adConfig;

    private void initAdSdk() {
        DDLog.d(logTag, "initAdSdk");
        initTtAd();
        initGdtAd();
    }

    private void initGdtAd() {
        DDLog.d(logTag, "initGdtAd");
        GDTADManager.getInstance().initWith(getContext(), adConfig.getTxAppId());
    }

    private void initTtAd() {
        DDLog.d(logTag, "initTTAd");
        // Skips all setup once the SDK already reports success.
        if (TTAdSdk.isInitSuccess()) {
            return;
        }
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(adConfig.getTtAppId())
                .useTextureView(true) //使用TextureView控件播放视频
                .appName(getAppName())
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                .debug(false)
                .supportMultiProcess(false) //是否支持多进程，true支持
                .build();
        // downTip on uses the no-argument call, off passes 4; updateTtDownloadNetworkType applies
        // the same mapping and must stay in step with this.
        if (adConfig.isDownTip()) {
            config.setDirectDownloadNetworkType();
        } else {
            config.setDirectDownloadNetworkType(4);
        }
        // The outcome arrives asynchronously and is reported as EVENT_TT_AD_SDK_INIT with
        // init_status, plus fail_message holding code and msg on failure.
        TTAdSdk.init(getContext(), config, new TTAdSdk.InitCallback() {
            @Override
            public void fail(int code, String msg) {
                HashMap<String, String> params = new HashMap<>();
                params.put("init_status", "fail");
                params.put("fail_message", "code: " + code + " msg: " + msg);
                sendUMLog(eventTtAdSdkInit, params);
            }

            @Override
            public void success() {
                HashMap<String, String> params = new HashMap<>();
                params.put("init_status", "success");
                sendUMLog(eventTtAdSdkInit, params);
            }
        });
    }

    /**
     * Applies the downTip choice to the running manager without reinitialising the SDK.
     */
    private void updateTtDownloadNetworkType() {
        if (adConfig.isDownTip()) {
            TTAdSdk.getAdManager().setDirectDownloadNetworkType();
        } else {
            TTAdSdk.getAdManager().setDirectDownloadNetworkType(4);
        }
    }

    public DDAdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * TOUTIAO yields null until TTAdSdk reports a successful init, and unmatched sources yield
     * null too, so callers must check the result.
     */
    public IADUtils getAdUtils(EAdSource adSource, String appId, String adId, int adNameId) {
        switch (adSource) {
            case TENCENT:
                return new GDTAdUtil(getContext(), appId, adId, adNameId);
            case TOUTIAO:
                if (TTAdSdk.isInitSuccess()) {
                    return new TTAdUtil(getContext(), appId, adId, adNameId);
                }
                break;
            case BAIDU:
                return new BaiduAdUtil(getContext(), appId, adId, adNameId);
            default:
                break;
        }
        return null;
    }

    public String getAppName() {
        // Falls back to an empty name when there is no config or its name is empty.
        if (adConfig == null || TextUtils.isEmpty(adConfig.getAppName())) {
            return "";
        }
        return adConfig.getAppName();
    }

    public Context getContext() {
        return adConfig.getContext();
    }

    /**
     * Falls back to a fixed id when there is no config or its user id is empty.
     */
    public String getUserId() {
        if (adConfig == null || TextUtils.isEmpty(adConfig.getUserId())) {
            return "soldaren123456";
        }
        return adConfig.getUserId();
    }

    public void init(DDAdConfig adConfig) {

        DDLog.d(logTag, "init");

        // A null config is ignored and the previous config stays active.
        if (adConfig == null) {
            return;
        }

        // Validated before the swap, so a rejected config throws and leaves the old one in place.
        checkConfig(adConfig);

        DDAdConfig old = this.adConfig;
        this.adConfig = adConfig;

        Utils.init(this.adConfig.getContext());
        if (old != null) {

            // The comparison ignores case, so old "abc" and new "ABC" skip reinit; an empty new id
            // also skips it, while a null old id counts as changed.
            if (!TextUtils.isEmpty(adConfig.getTtAppId())
                    && !adConfig.getTtAppId().equalsIgnoreCase(old.getTtAppId())) {
                initTtAd();
            }

            if (adConfig.isDownTip() != old.isDownTip()) {
                updateTtDownloadNetworkType();
            }

            if (!TextUtils.isEmpty(adConfig.getTxAppId())
                    && !adConfig.getTxAppId().equalsIgnoreCase(old.getTxAppId())) {
                initGdtAd();
            }
        } else {
            initAdSdk();
        }
    }

    /**
     * False before init or when the tip is off.
     */
    public boolean isShowDownTip() {
        return adConfig != null && adConfig.isDownTip();
    }

    public void openWebView(Context context, String url, String title) {
        if (adConfig != null && adConfig.getIAdSdk() != null) {
            adConfig.getIAdSdk().openWebView(context, url, title);
        }
    }

    public void sendUMLog(String eventId, HashMap<String, String> keyValue) {
        if (adConfig != null && adConfig.getIAdSdk() != null) {
            adConfig.getIAdSdk().sendUMLog(eventId, keyValue);
        }
    }

    public void showConfirmDialog(Activity activity, IDownConfirmListener listener) {
        if (adConfig != null && adConfig.getIAdSdk() != null) {
            adConfig.getIAdSdk().showDownTip(activity, listener);
        }
    }

    /**
     * Requires a non-null context and a non-empty app name, throwing UnsupportedOperationException
     * otherwise.
     */
    private void checkConfig(DDAdConfig adConfig) {
        if (adConfig.getContext() == null) {
            throw new UnsupportedOperationException("DDAdSdk context not null");
        }
        if (TextUtils.isEmpty(adConfig.getAppName())) {
            throw new UnsupportedOperationException("DDAdSdk appName not null");
        }
    }
}
