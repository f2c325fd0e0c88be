package com.soldaren.common.statistics;

import java.util.HashMap;

/**
 * Stand-in for the analytics service's shared events.
 */
public class BaseUmengEvent {
    public static void logGlideImageLoadErrorAlways(HashMap<String, String> map) {
        StatisticsHelper.onEvent(null, "glide_image_load_error", String.valueOf(map));
    }
}
