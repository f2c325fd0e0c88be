package com.baidu.mobads;

import android.app.Activity;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.RequestParameters;

/**
 * Stand-in for the Baidu mobads SDK's splash ad, which is not served here: every load is answered with no ad.
 */
public class SplashAd {
    private final SplashAdListener listener;

    public SplashAd(Activity activity, ViewGroup container, SplashAdListener listener, String posId,
                    boolean canClick, RequestParameters parameters, int timeout, boolean displayDownloadInfo,
                    boolean popDialogIfDl) {
        this.listener = listener;
    }

    public void load() {
        listener.onAdFailed("no ad");
    }

    public void show() {
    }
}
