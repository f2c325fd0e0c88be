package com.qq.e.comm.compliance;

import android.app.Activity;

/**
 * Stand-in for the Tencent GDT ad SDK's app-download confirmation hook (not served here): the SDK hands the
 * app an info URL of the app to download and waits for the user's answer.
 */
public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}
