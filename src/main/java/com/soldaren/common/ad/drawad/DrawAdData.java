/*
 * Base for a loaded vertical full-screen video ad: subclasses supply the video View to embed and
 * switch whether its playback may be interrupted.
 */
package com.soldaren.common.ad.drawad;

import android.view.View;

import com.soldaren.common.ad.AdData;
import com.soldaren.common.ad.EAdSource;

/**
 * 一个已加载的draw（竖版全屏视频）广告
 */
public abstract class DrawAdData extends AdData {

    public DrawAdData(EAdSource adSource, String adPosId) {
        super(adSource, adPosId);
    }

    public abstract View getAdVideoView();

    public abstract void setCanInterruptVideoPlay(boolean canInterrupt);
}
