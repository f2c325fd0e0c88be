/*
 * Starts the app. onCreate first sets up logging, dependencies, the user id and the storage
 * directories, then points the list, download, video and image caches at DirManager
 * subdirectories. Statistics either start fully or only pre-initialise, depending on whether the
 * splash privacy prompt was accepted. Share, ringtone and server config set-up run only in the
 * main process and only after privacy consent. The video template component is initialised in the
 * main process whether or not consent was given.
 */
package com.soldaren.videotemplate;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;
import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.melnodex.componentbase.template.config.AppConfig;
import com.lansosdk.LanSongRegister;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.MediaCacheServer;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.cache.EExternalCacheDir;
import com.soldaren.videotemplate.di.AppDepend;
import com.soldaren.videotemplate.di.MelnodexUserID;
import com.soldaren.videotemplate.util.TemplateShareUtil;

public class TemplateApplication extends BaseApplication {
    @Override
    public boolean isAgreePrivacy() {
        return AppDepend.Ins.provideDataManager().isAgreeSplashPrivacy();
    }

    /**
     * Finds this process's name by matching the current pid against the running app processes. It
     * returns an empty string if ActivityManager is unavailable or no entry matches, which makes
     * the main-process check in onCreate false.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    processName = process.processName;
                }
            }
        }
        return processName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run in attachBaseContext, before any class from a secondary dex
        // file is needed.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //设置debug开关
        DDLog.setDebug(BuildConfig.LOG_DEBUG);
        // AppDepend初始化
        AppDepend.Ins.init(this);
        // 生成用户id
        MelnodexUserID.generateUserID();
        // 检查目录
        DirManager.getInstance().checkInternalDir();
        // The directory checks run before any of the cache paths below are read from DirManager.
        DirManager.getInstance().checkExternalDir();
        DirManager.getInstance().checkStorageDir();
        // list缓存目录
        MelnodexCache.setDefaultCachePath(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.LIST));
        // 下载缓存目录
        DownloadManager.setDefaultCacheDir(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.DOWN_TEMP));
        // 视频播放缓存目录
        MediaCacheServer.setDefaultCacheDir(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO));
        // 图片加载配置
        GlideImageLoader.setPlaceholder(R.drawable.videotemplate_img_placeholder);
        GlideImageLoader.setImageCacheDir(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE));
        // 蓝松初始化
        LanSongRegister.Ins.init(new LanSongModule());
        // 统计初始化
        boolean isAgreeSplashPrivacy = AppDepend.Ins.provideDataManager().isAgreeSplashPrivacy();
        if (isAgreeSplashPrivacy) {
            StatisticsHelper.init(this, false);
        } else {
            StatisticsHelper.preInit(this);
        }

        // Only the process whose name equals the package name counts as main. The app's other
        // processes skip all of the component set-up below.
        boolean isMainProcess = getPackageName().equals(getCurrentProcessName());
        if (isMainProcess) {
            if (isAgreeSplashPrivacy) {
                // 初始化分享
                TemplateShareUtil.initShare(this);
                // 模块配置
                RingtoneAppConfig config = new RingtoneAppConfig.Builder()
                        .setRingtoneConfig(new RingToneConfig())
                        .build();
                RingtoneComponent.Ins.init(this, config);
                // 服务器配置
                ServerConfig.getInstance().setApplication(this);
                ServerConfig.getInstance().loadServerConfig();
            }

            VideoTemplateComponent.Ins.init(this,
                    new AppConfig.Builder()
                            .setVideoTemplateConfig(new VideoTemplateConfig())
                            .build());
        }
    }
}
