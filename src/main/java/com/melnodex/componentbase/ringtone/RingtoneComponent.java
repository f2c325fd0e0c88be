/*
 * Enum singleton that holds the ringtone settings passed to init and one RingtoneService.
 * getAppConfig returns null until init runs.
 */
package com.melnodex.componentbase.ringtone;

import android.app.Application;

import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;

/**
 * 铃声组件入口: 同意隐私后 init, 之后通过 service() 使用
 */
public enum RingtoneComponent {
    Ins;

    private RingtoneAppConfig appConfig;
    /**
     * Created with the enum constant, so service() works even before init.
     */
    private final RingtoneService service = new RingtoneService();

    public void init(Application application, RingtoneAppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public RingtoneAppConfig getAppConfig() {
        return appConfig;
    }

    public RingtoneService service() {
        return service;
    }
}
