/*
 * Logs event "ring_action" with the action number as label, followed by "&rid=", the rid and
 * params.
 */
package com.soldaren.util;

/**
 * 铃声操作日志 (action 6: 设置彩铃)
 */
public class UserLog {
    public static void logRingAction(String rid, int action, String params) {
        HttpRequest.httpMelnodexLog("ring_action", String.valueOf(action), "&rid=" + rid + params);
    }
}
