/*
 * Lifecycle callbacks for an in-feed video ad: load, error, start, pause, resume, progress as
 * current and total, and completion.
 */
package com.soldaren.common.ad.nativead;

/**
 * 信息流视频广告的播放回调
 */
public interface IVideoAdListener {
    void onVideoLoad();

    void onVideoError(String reason);

    void onVideoAdStartPlay();

    void onVideoAdPaused();

    void onVideoAdContinuePlay();

    void onProgressUpdate(long current, long duration);

    void onVideoAdComplete();
}
