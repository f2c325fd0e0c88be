/*
 * Builds request settings for the telecom platform. Each factory returns a new instance with a
 * fixed package id, and all instances share one base URL, read from the string resource
 * server_ctcc on each getBaseUrl call.
 */
package com.soldaren.util.ctcc;

import com.soldaren.common.BaseApplication;
import com.soldaren.ringtone.R;

/**
 * 电信开放平台的请求配置: 服务地址 (设置 server_ctcc) 及对应的业务包id
 */
public class Configuration {
    public String packageId;

    /**
     * Private, so instances come only from the three factories.
     */
    private Configuration(String packageId) {
        this.packageId = packageId;
    }

    String getBaseUrl() {
        return BaseApplication.getContext().getString(R.string.server_ctcc);
    }

    /** 彩铃包月 */
    public static Configuration getRingtoneVipConfiguration() {
        return new Configuration("135999999999999000019");
    }

    /** 彩铃DIY包 */
    public static Configuration getRingtoneDiyConfiguration() {
        return new Configuration("135000000000000214309");
    }

    /** 视频彩铃DIY包 */
    public static Configuration getVideoDiyConfiguration() {
        return new Configuration("135999999999999000046");
    }
}
