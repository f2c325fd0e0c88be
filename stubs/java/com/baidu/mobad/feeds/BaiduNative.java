package com.baidu.mobad.feeds;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the Baidu mobads SDK's native ad loader, which is not served here: answers every request
 * with no ad.
 */
public class BaiduNative {
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String posId, BaiduNativeNetworkListener listener) {
        this.listener = listener;
    }

    public static void setAppSid(Context context, String appSid) {
    }

    public void makeRequest(RequestParameters parameters) {
        listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
    }

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> responses);
    }
}
