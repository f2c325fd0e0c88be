/*
 * Carries the host's IVideoTemplateConfig into VideoTemplateComponent. Builder fills a single
 * instance and build() returns it, and the getter yields null if setVideoTemplateConfig was never
 * called.
 */
package com.melnodex.componentbase.template.config;

/**
 * 视频模板组件配置
 */
public class AppConfig {
    private IVideoTemplateConfig videoTemplateConfig;

    public IVideoTemplateConfig getVideoTemplateConfig() {
        return videoTemplateConfig;
    }

    public static class Builder {
        private final AppConfig config = new AppConfig();

        public Builder setVideoTemplateConfig(IVideoTemplateConfig videoTemplateConfig) {
            config.videoTemplateConfig = videoTemplateConfig;
            return this;
        }

        public AppConfig build() {
            return config;
        }
    }
}
