/*
 * One search result, read by field name from the server's JSON. The fields are package-private, so
 * the list adapter reads name and artist directly, while IRingData exposes the rest.
 */
package com.melnodex.componentbase.ringtone.ui;

import com.melnodex.componentbase.ringtone.config.IRingData;
import com.soldaren.common.utils.StringUtils;

/**
 * 铃声服务器搜索结果中的一首歌
 */
public class RingItem implements IRingData {
    int rid;
    String name;
    String artist;
    String mp3;

    @Override
    public boolean hasMP3Url() {
        // Whatever StringUtils treats as empty counts as no URL, and the list page then ignores
        // taps on that row.
        return !StringUtils.isEmpty(mp3);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getRid() {
        return rid;
    }

    @Override
    public String getMp3URL() {
        return mp3;
    }
}
