package com.soldaren.videotemplate;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;

/**
 * 本应用的统计事件
 */
public class UmengEvent extends BaseUmengEvent {

    public static void logVideoEditFinishLookClick(int type) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), "video_edit_finish_look_click", String.valueOf(type));
    }

    public static void logVideoEditFinishCloseClick(int type) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), "video_edit_finish_close_click", String.valueOf(type));
    }
}
