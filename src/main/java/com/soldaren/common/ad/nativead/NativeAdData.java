/*
 * Base for a loaded in-feed ad whose display and clicks are handed to the ad SDK through
 * registerViewForInteraction. Only the download-app flag is stored here; the material setters and
 * lifecycle hooks are empty defaults that subclasses may override.
 */
package com.soldaren.common.ad.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.MediaView;
import com.soldaren.common.ad.AdData;
import com.soldaren.common.ad.EAdDataType;
import com.soldaren.common.ad.EAdSource;

import java.util.List;

/**
 * 一个已加载的信息流广告：交给各广告SDK处理的展示和点击 (素材信息不保存)
 */
public abstract class NativeAdData extends AdData {
    /**
     * False unless setDownloadApp is called by whoever builds the ad.
     */
    private boolean downloadApp;

    public NativeAdData(EAdSource adSource, String adPosId) {
        super(adSource, adPosId);
    }

    /**
     * 注册广告的展示和点击
     */
    public abstract void registerViewForInteraction(Activity activity, ViewGroup container, View clickView, AdInteractionListener listener);

    public abstract void setVideoAdListener(IVideoAdListener listener);

    // 广点通视频广告绑定播放控件
    public void bindMediaView(MediaView mediaView) {
    }

    // 穿山甲视频广告的视频控件
    public View getAdVideoView() {
        // Default null means no SDK video view, so callers must check before adding it to a
        // layout.
        return null;
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public boolean isDownloadApp() {
        return downloadApp;
    }

    public void setDownloadApp(boolean downloadApp) {
        this.downloadApp = downloadApp;
    }

    public void setImageUrlList(List<String> imageUrlList) {
    }

    public void setImageWidth(int imageWidth) {
    }

    public void setImageHeight(int imageHeight) {
    }

    public void setTitle(String title) {
    }

    public void setDesc(String desc) {
    }

    public void setIcon(String icon) {
    }

    public void setSource(String source) {
    }

    public void setButtonText(String buttonText) {
    }

    public void setAdDataType(EAdDataType adDataType) {
    }

    /**
     * Passed to registerViewForInteraction to receive show, click and creative-click events.
     */
    public interface AdInteractionListener {
        void onAdShow();

        void onAdClicked(View view);

        void onAdCreativeClick(View view);
    }
}
