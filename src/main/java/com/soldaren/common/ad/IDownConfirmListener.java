/*
 * Callback with the two outcomes of a download confirmation: cancel or confirm.
 */
package com.soldaren.common.ad;

/**
 * 下载类广告二次确认的结果
 */
public interface IDownConfirmListener {
    void onCancel();

    void onConfirm();
}
