package com.qq.e.comm.compliance;

/**
 * Stand-in for the Tencent GDT ad SDK's answer to its app-download confirmation (not served here).
 */
public interface DownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
