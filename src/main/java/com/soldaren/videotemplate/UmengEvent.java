/*
 * Reports the two clicks on the finished-video dialog as statistics events, with the numeric type
 * as label; the tests see them recorded as "name:type", e.g. "video_edit_finish_close_click:7".
 */
package com.soldaren.videotemplate;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;

/**
 * 应用的统计事件
 */
public class UmengEvent {

    /** 视频制作完成弹窗: 点击查看 */
    public static void logVideoEditFinishLookClick(int type) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), "video_edit_finish_look_click", String.valueOf(type));
    }

    /** 视频制作完成弹窗: 点击关闭 */
    public static void logVideoEditFinishCloseClick(int type) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), "video_edit_finish_close_click", String.valueOf(type));
    }
}
