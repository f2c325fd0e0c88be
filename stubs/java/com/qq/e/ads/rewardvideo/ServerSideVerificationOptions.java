package com.qq.e.ads.rewardvideo;

/**
 * Stand-in for the Tencent GDT ad SDK's reward verification settings (not served here). The settings are
 * taken and not used, since the stand-in shows no ad.
 */
public class ServerSideVerificationOptions {

    public static class Builder {
        public Builder setCustomData(String customData) {
            return this;
        }

        public Builder setUserId(String userId) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
