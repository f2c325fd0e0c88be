package com.baidu.mobad.feeds;

import android.view.View;

/**
 * Stand-in for the Baidu mobads SDK's native ad (not served here; the stand-in never hands one out).
 */
public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    int getMainPicWidth();

    int getMainPicHeight();

    boolean isDownloadApp();

    void recordImpression(View view);

    void handleClick(View view);
}
