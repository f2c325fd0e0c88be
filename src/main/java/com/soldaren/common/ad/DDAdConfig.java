/*
 * Immutable settings bundle for the ad layer: app name, user id, three per-network app ids, a
 * download-tip flag, a logger and an IAdSdk callback through which the host opens web views,
 * records analytics events and shows a download confirmation. Instances come only from the nested
 * AdBuilder, which either starts from a Context or copies an existing config. To change one field,
 * copy the config into a builder, set the field and build a new instance; DDAdSdk.init then
 * compares the new config with the previous one to decide what to reapply.
 */
package com.soldaren.common.ad;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * 广告基本参数
 */

public final class DDAdConfig {

    private final Context context;
    private final String appName;
    private final String userId;
    private final String ttAppId;
    private final String txAppId;
    private final String bdAppId;
    private final IAdSdk adSdk;
    private final AdLog adLog;
    private final boolean downTip;

    /**
     * Copies every builder field, so builder changes made after build do not reach an existing
     * config.
     */
    public DDAdConfig(AdBuilder builder) {
        this.context = builder.context;
        this.adSdk = builder.adSdk;
        this.adLog = builder.adLog;
        this.appName = builder.appName;
        this.userId = builder.userId;
        this.ttAppId = builder.ttAppId;
        this.txAppId = builder.txAppId;
        this.bdAppId = builder.bdAppId;
        this.downTip = builder.downTip;
    }

    public AdLog getAdLog() {
        return adLog;
    }

    public String getAppName() {
        return appName;
    }

    public String getBdAppId() {
        return bdAppId;
    }

    public Context getContext() {
        return context;
    }

    public IAdSdk getIAdSdk() {
        return adSdk;
    }

    public String getTtAppId() {
        return ttAppId;
    }

    public String getTxAppId() {
        return txAppId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isDownTip() {
        return downTip;
    }

    public static class AdBuilder {

        private Context context;
        private String appName;
        private String userId;
        private String ttAppId;
        private String txAppId;
        private String bdAppId;
        /**
         * Download tip is off unless set explicitly.
         */
        private boolean downTip = false;
        private IAdSdk adSdk;
        private AdLog adLog;

        public AdBuilder(Context context) {
            // Keeps the application context rather than the given one, so the config never holds
            // an Activity; the argument must be non-null.
            this.context = context.getApplicationContext();
        }

        public DDAdConfig build() {
            return new DDAdConfig(this);
        }

        /**
         * Copy constructor; with a null config every field keeps its default, including a null
         * context, which DDAdSdk.checkConfig rejects when the result is passed to init.
         */
        public AdBuilder(DDAdConfig config) {
            if (config == null) {
                return;
            }
            this.context = config.context;
            this.adSdk = config.adSdk;
            this.adLog = config.adLog;
            this.appName = config.appName;
            this.userId = config.userId;
            this.ttAppId = config.ttAppId;
            this.txAppId = config.txAppId;
            this.bdAppId = config.bdAppId;
            this.downTip = config.downTip;
        }

        public AdBuilder setAdLog(AdLog adLog) {
            this.adLog = adLog;
            return this;
        }

        public AdBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public AdBuilder setBdAppId(String bdAppId) {
            this.bdAppId = bdAppId;
            return this;
        }

        public AdBuilder setDownTip(boolean downTip) {
            this.downTip = downTip;
            return this;
        }

        public AdBuilder setIAdSdk(IAdSdk adSdk) {
            this.adSdk = adSdk;
            return this;
        }

        public AdBuilder setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public AdBuilder setTxAppId(String txAppId) {
            this.txAppId = txAppId;
            return this;
        }

        public AdBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

    }

    /**
     * Host-side actions the ad layer delegates; DDAdSdk forwards to them only when a config with a
     * non-null implementation is installed, otherwise the calls are dropped.
     */
    public interface IAdSdk {

        void openWebView(Context context, String url, String title);

        void sendUMLog(String eventId, HashMap<String, String> keyValue);

        void showDownTip(Activity activity, IDownConfirmListener listener);
    }
}
