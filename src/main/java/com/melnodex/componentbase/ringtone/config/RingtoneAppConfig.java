/*
 * Carries the host's IDDListFragmentConfig into the ringtone component. Builder fills one instance
 * in place and build() returns it, so the getter yields null if setRingtoneConfig was never
 * called.
 */
package com.melnodex.componentbase.ringtone.config;

/**
 * 铃声组件配置
 */
public class RingtoneAppConfig {
    private IDDListFragmentConfig ringtoneConfig;

    public IDDListFragmentConfig getRingtoneConfig() {
        return ringtoneConfig;
    }

    public static class Builder {
        private final RingtoneAppConfig config = new RingtoneAppConfig();

        public Builder setRingtoneConfig(IDDListFragmentConfig ringtoneConfig) {
            config.ringtoneConfig = ringtoneConfig;
            return this;
        }

        public RingtoneAppConfig build() {
            return config;
        }
    }
}
