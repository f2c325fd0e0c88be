/*
 * Enum singleton that keeps the Application and AppConfig given to init, plus one
 * VideoTemplateService. SoDownloader, the edit page and the list page read both from here, so init
 * must run before any of them does.
 */
package com.melnodex.componentbase.template;

import android.app.Application;

import com.melnodex.componentbase.template.config.AppConfig;

/**
 * 视频模板组件入口: 应用启动时 init, 之后通过 service() 使用
 */
public enum VideoTemplateComponent {
    Ins;

    private Application application;
    private AppConfig appConfig;
    private final VideoTemplateService service = new VideoTemplateService();

    public void init(Application application, AppConfig appConfig) {
        this.application = application;
        this.appConfig = appConfig;
    }

    public Application getApplication() {
        return application;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public VideoTemplateService service() {
        return service;
    }
}
