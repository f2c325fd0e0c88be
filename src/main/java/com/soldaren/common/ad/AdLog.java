/*
 * Formats each ad event as one line of source, position id, name id and message, logging failures
 * at error level and all other events at debug level through DDLog.
 */
package com.soldaren.common.ad;

/**
 * 广告各阶段（请求、请求成功、展示、点击、关闭……）的日志，带广告来源、广告位id和广告名id
 */
public class AdLog {
    private static final String TAG = "AdLog";

    public static void sendLog(String msg, EAdSource source, String posId, int adNameId) {
        DDLog.d(TAG, source + " " + posId + " " + adNameId + " " + msg);
    }

    public static void sendFailLog(String msg, EAdSource source, String posId, int adNameId) {
        DDLog.e(TAG, source + " " + posId + " " + adNameId + " 失败原因: " + msg);
    }

    public static void sendShowLog(EAdSource source, String posId, int adNameId) {
        DDLog.d(TAG, source + " " + posId + " " + adNameId + " 展示");
    }
}
