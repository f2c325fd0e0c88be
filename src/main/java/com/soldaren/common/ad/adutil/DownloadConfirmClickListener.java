/*
 * Adapts the download-confirmation listener so a confirm logs and then runs the subclass's
 * onClickAgree hook, while a cancel only logs.
 */
package com.soldaren.common.ad.adutil;

import com.soldaren.common.ad.DDLog;
import com.soldaren.common.ad.IDownConfirmListener;

abstract class DownloadConfirmClickListener implements IDownConfirmListener {
    private static final String logTag = "BaiduAdUtil";

    // 用户同意下载后，处理广告点击
    protected abstract void onClickAgree();

    @Override
    public void onCancel() {
        DDLog.d(logTag, "点击取消下载");
    }

    @Override
    public void onConfirm() {
        DDLog.d(logTag, "点击确定下载");
        onClickAgree();
    }
}
