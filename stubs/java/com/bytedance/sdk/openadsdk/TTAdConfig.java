package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ad SDK's start settings (not served here). The settings are taken and not used,
 * since the stand-in shows no ad.
 */
public class TTAdConfig {

    public void setDirectDownloadNetworkType(int... networkTypes) {
    }

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
