/*
 * Bound service that previews one audio URL at a time. play releases any earlier MediaPlayer,
 * builds a new one and prepares it asynchronously. The shared paused flag lets a pause that
 * arrives before preparation completes stop the prepared callback from starting playback. pause
 * and stop act on whichever player is current, and onDestroy releases it.
 */
package com.melnodex.componentbase.ringtone;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;

/**
 * 铃声试听的播放服务 (MediaPlayer)
 */
public class PlayService extends Service {
    private MediaPlayer player;
    private boolean paused;

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PlayBinder();
    }

    /**
     * 播放一首, 之前的停止
     */
    public void play(String url) {
        // Releasing first keeps at most one MediaPlayer alive.
        stop();
        player = new MediaPlayer();
        paused = false;
        // 准备期间按了暂停则准备好后不开始
        player.setOnPreparedListener(mp -> {
            if (!paused) {
                mp.start();
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            // If the data source fails, the new player is released and set to null, so later pause
            // or stop calls do nothing.
            stop();
        }
    }

    public void pause() {
        paused = true;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            // A released player cannot be reused, so the field is nulled and the next play builds
            // a fresh one.
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
