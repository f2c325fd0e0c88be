/*
 * Holds one ad slot's id, source, show count and a validity window measured from the last request
 * time on the elapsed-realtime clock, so callers can ask isAdAvailable whether a cached ad is
 * still fresh or must be requested again.
 */
package com.soldaren.common.ad;

import android.os.SystemClock;

/**
 * 广告信息类
 */

public class AdData {
    /**
     * 默认有效期，单位为毫秒
     * 当前设为30分钟
     */
    private static final int defaultValidDuration = 1000 * 60 * 30;

    private String adPosId; // 广告id
    /**
     * Overwritten by the constructors through setRequestTime, so the initial 0 never survives
     * construction.
     */
    private long requestTime = 0; // 广告请求时间，若超过广告有效期，则需要重新请求新的广告
    private int validDuration; // 广告的有效期
    private EAdSource adSource; // 广告的来源
    private int showTimes = 0; // 广告的显示次数

    public AdData(EAdSource adSource, String adPosId) {
        this(adSource, adPosId, defaultValidDuration);
    }

    /**
     * The validity window starts at construction because the request time is stamped here.
     */
    public AdData(EAdSource adSource, String adPosId, int validDuration) {
        this.adPosId = adPosId;
        this.adSource = adSource;
        this.validDuration = validDuration;
        setRequestTime();
    }

    public String getAdPosId() {
        return adPosId;
    }

    public EAdSource getAdSource() {
        return adSource;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public int getValidDuration() {
        return validDuration;
    }

    /**
     * elapsedRealtime ignores wall-clock changes; with the default 1,800,000 ms and a request at
     * 10,000 ms, a check at 1,810,000 ms gives 1,800,000, which is not below the window, so the ad
     * is expired.
     */
    public boolean isAdAvailable() {
        long curTime = SystemClock.elapsedRealtime();
        return curTime - requestTime < validDuration;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public void setAdSource(EAdSource adSource) {
        this.adSource = adSource;
    }

    /**
     * Call after fetching a new ad to restart the validity window.
     */
    public void setRequestTime() {
        this.requestTime = SystemClock.elapsedRealtime();
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public void setValidDuration(int validDuration) {
        this.validDuration = validDuration;
    }
}
