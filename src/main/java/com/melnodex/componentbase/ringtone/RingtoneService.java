/*
 * Builds the ringtone list page and relays preview commands to a bound PlayService. Callers bind
 * with an Activity, then servicePlay, servicePause and serviceStop forward to the bound instance.
 * Callers unbind with the same Activity.
 */
package com.melnodex.componentbase.ringtone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.melnodex.componentbase.ringtone.ui.DDListFragment;

/**
 * 铃声组件的服务: 铃声列表页, 以及绑定后的播放服务 (试听)
 */
public class RingtoneService {
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or unbind. Each
     * service* method checks it, so commands sent before the bind completes are dropped without
     * notice.
     */
    private PlayService playService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            playService = ((PlayService.PlayBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playService = null;
        }
    };

    public void bindPlayService(Activity activity) {
        activity.bindService(new Intent(activity, PlayService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindPlayService(Activity activity) {
        // Cleared by hand because the framework does not call onServiceDisconnected for an
        // explicit unbind.
        activity.unbindService(connection);
        playService = null;
    }

    public void servicePlay(String url) {
        if (playService != null) {
            playService.play(url);
        }
    }

    public void servicePause() {
        if (playService != null) {
            playService.pause();
        }
    }

    public void serviceStop() {
        if (playService != null) {
            playService.stop();
        }
    }

    public Fragment newDDListFragment(Activity activity, DDListFragmentConfig config) {
        return DDListFragment.newInstance(config);
    }
}
