package com.baidu.mobads;

/**
 * Stand-in for the Baidu mobads SDK's splash listener (not served here).
 */
public interface SplashAdListener {
    void onADLoaded();

    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
