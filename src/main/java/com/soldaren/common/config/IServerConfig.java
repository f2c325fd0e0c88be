/*
 * Contract for server-delivered configuration: load it, look values up by key, and register or
 * remove listeners for its loading.
 */
package com.soldaren.common.config;

/**
 * 服务器下发的配置
 */
public interface IServerConfig {
    void addConfigListener(IConfigListener listener);

    void delConfigListener(IConfigListener listener);

    Object getConfig(String key);

    void loadServerConfig();

    interface IConfigListener {
        void onConfigLoaded();
    }
}
