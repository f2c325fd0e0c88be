package com.soldaren.common.ad.adutil;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.soldaren.common.ad.IDownConfirmListener;
import com.soldaren.common.ad.nativead.NativeAdData;

/**
 * Forwards the user's answer from the download confirmation prompt for a native ad.
 */
class DownloadConfirmClickListener implements IDownConfirmListener {
    final BaiduAdUtil.BaiduAdUtilLogger owner;
    final NativeResponse nativeResponse;
    final View adView;
    final NativeAdData.AdInteractionListener interactionListener;

    DownloadConfirmClickListener(BaiduAdUtil.BaiduAdUtilLogger owner, NativeResponse nativeResponse, View adView, NativeAdData.AdInteractionListener interactionListener) {
        this.owner = owner;
        this.nativeResponse = nativeResponse;
        this.adView = adView;
        this.interactionListener = interactionListener;
    }

    @Override
    public void onCancel() {
        owner.baiduAdUtil.sendLog("点击取消下载");
    }

    @Override
    public void onConfirm() {
        // Both logs are sent before the click is passed to the ad. Any exception is printed and
        // swallowed, so this callback never throws.
        try {
            owner.baiduAdUtil.sendLog("点击");
            owner.baiduAdUtil.sendLog("点击确定下载");
            nativeResponse.handleClick(adView);
            if (interactionListener != null) {
                // The listener is notified with null, not with an ad object.
                interactionListener.onAdClicked(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
