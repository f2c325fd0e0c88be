/*
 * Reports color-ringtone statistics events through the application context, so callers pass no
 * context; the label joins operator and result with an underscore, so "ct" and "fail" give
 * "ct_fail".
 */
package com.soldaren.util;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;

/**
 * 彩铃相关的统计事件
 */
public class UmengEvent {
    public static void logSetColorRingtoneResult(String operator, String result) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SET_COLOR_RINGTONE_RESULT", operator + "_" + result);
    }

    public static void logOpenColorRingtoneVipResult(String operator, String result) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_OPEN_COLOR_RINGTONE_VIP_RESULT", operator + "_" + result);
    }
}
