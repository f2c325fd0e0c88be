/*
 * Read-only view of one ringtone entry, as handed to the list page's select callback.
 */
package com.melnodex.componentbase.ringtone.config;

/**
 * 铃声列表中的一首歌
 */
public interface IRingData {

    boolean hasMP3Url();

    String getName();

    int getRid();

    String getMp3URL();
}
