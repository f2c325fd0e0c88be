/*
 * Everything the template component asks of the host app: network calls returned as Call objects,
 * event logging, storage directories, picture and music pickers, ads, and the completion hand-off.
 * VideoEditFragment enqueues its log* calls with a null callback, ignoring their result. The so
 * version getter and setter let SoDownloader skip downloads that already completed.
 */
package com.melnodex.componentbase.template.config;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.soldaren.common.net.Call;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;

import java.util.List;

/**
 * 视频模板组件对应用的回调: 网络, 统计, 目录, 选图选音乐, 制作完成
 */
public interface IVideoTemplateConfig {

    /**
     * The list page passes from as 0, page from 0 up, and the tab type as key. The reply must be
     * XML whose root carries item elements and a hasmore attribute.
     */
    Call<byte[]> getAETempList(int from, int page, int count, String key);

    Call<byte[]> getStickerList(int from, int category, int page, int count);

    Call<Void> logAETempDown(int id, int from);

    Call<Void> logAETempMix(int id, int from);

    Call<Void> logAETempSave(int id, int from);

    Call<Void> logAETempView(int id, int from, String key);

    Call<Void> logClickListItem(String type);

    Call<Void> logClickListItem(String type, int status, String id);

    Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES res,
                                int res_id, int id);

    /**
     * Last so version fully downloaded. SoDownloader downloads only when the server's version is
     * larger, and calls the setter only after every file succeeds.
     */
    int getAETempSOVersion();

    void setAETempSOVersion(int version);

    int getImagePlaceholder();

    String getImageCacheDir();

    String getAETemplateDir();

    ISelectPicPopupWindow createSelectPicPopupWindow(Fragment fragment);

    void startSlideSelectMusicActivity(Fragment fragment, int requestCode);

    void selectMultiPic(Activity activity, int requestCode, int max);

    List<String> getSelectPicList(Intent data);

    String getAEJsonTempDir();

    String getAEFontDir();

    String getVideoEditRecordDir();

    /**
     * Called on the main thread after rendering succeeds. VideoEditFragment passes hasSound as
     * true and a width and height of 540 by 960.
     */
    void onVideoEditComplete(Activity activity, int type, int tempId, String audioPath,
                             String videoPath, int audioDuration,
                             boolean hasSound, int width, int height);

    /**
     * Returning true means the host took over, and the listener later starts rendering. Returning
     * false makes VideoEditFragment render at once.
     */
    boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener);

    boolean isShowRewardAd();

    boolean isSupport64Abi();

    IAdapterNativeAd getTempAdapterNativeAd(String position);

    String getAddAudioTempDir();

    /**
     * Called right before the output path inside the record directory is built.
     */
    void checkStorageDir();
}
