/*
 * Bundle key and event name shared by local-video change notifications.
 */
package com.soldaren.videotemplate.ui.local;

class EventKeys {
	static final String VIDEO_DATA_KEY = "key_params_video_data";
	static final String VIDEO_CHANGED_EVENT = "video_event_local_video_changed";
}
