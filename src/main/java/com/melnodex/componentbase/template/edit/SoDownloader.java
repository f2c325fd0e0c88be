/*
 * Runs synchronously and does network and file I/O. VideoTemplateService calls it on the network
 * executor. Every failure just returns, leaving the stored version unchanged, so the next call
 * starts over from the properties file.
 */
package com.melnodex.componentbase.template.edit;

import android.app.Application;
import android.content.Context;

import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.melnodex.componentbase.template.config.IVideoTemplateConfig;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.videotemplate.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 下载视频编辑所需的 so: 服务器的 so.properties 给出版本与文件名, 版本比已记录的新时逐个下载到应用私有目录,
 * 全部下载成功后记录版本
 */
public class SoDownloader {

    public static void download() {
        Application app = VideoTemplateComponent.Ins.getApplication();
        IVideoTemplateConfig config = VideoTemplateComponent.Ins.getAppConfig().getVideoTemplateConfig();
        String server = app.getString(R.string.server_so);
        // getDir creates the private directory if needed. The properties file and every library
        // are saved there under their server names.
        File dir = app.getDir("lansong_so", Context.MODE_PRIVATE);
        File info = new File(dir, "so.properties");
        // Names are appended directly to the server base string, so R.string.server_so must end
        // with a path separator.
        if (!HttpRequest.downloadFile(server + info.getName(), info.getPath(), 0, null)) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(info)) {
            properties.load(in);
        } catch (IOException e) {
            return;
        }
        // A version of 0, the fallback passed here, is never above a stored version of 0 or more,
        // so nothing is downloaded.
        int version = ConvertUtils.convertToInt(properties.getProperty("version"), 0);
        if (version <= config.getAETempSOVersion()) {
            return;
        }
        // libs is comma separated: for example, "a.so,b.so" gives two downloads into the
        // directory. The first failed file stops the loop.
        for (String lib : properties.getProperty("libs", "").split(",")) {
            if (!HttpRequest.downloadFile(server + lib, new File(dir, lib).getPath(), 0, null)) {
                return;
            }
        }
        // Reached only when every listed file downloaded, so a partial set is fetched again next
        // time.
        config.setAETempSOVersion(version);
    }
}
