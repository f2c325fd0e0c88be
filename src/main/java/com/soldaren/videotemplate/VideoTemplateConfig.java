/*
 * Bridges the video template component to this app. List, sticker and logging requests are
 * forwarded to the data manager from AppDepend, and directory queries resolve to DirManager cache
 * or storage paths. Ad, reward and multi-picture hooks are turned off. When an edit finishes,
 * onVideoEditComplete rescans the file into the media library, builds a VideoData record and
 * inserts it into the user-made list, then shows a dialog that offers to open that list.
 */
package com.soldaren.videotemplate;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.componentbase.template.config.IPraiseAndDissClickListener;
import com.melnodex.componentbase.template.config.ISelectPicPopupWindow;
import com.melnodex.componentbase.template.config.IVideoTemplateConfig;
import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.net.Call;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.view.popup.CenterPopupWindow;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.cache.EExternalCacheDir;
import com.soldaren.videotemplate.cache.EStorageDir;
import com.soldaren.videotemplate.di.AppDepend;
import com.soldaren.videotemplate.model.VideoData;
import com.soldaren.videotemplate.repository.ListManager;
import com.soldaren.videotemplate.ui.music.SelectMusicActivity;
import com.soldaren.videotemplate.ui.user.UserMadeVideoActivity;
import com.soldaren.videotemplate.ui.widget.SelectPicPopupWindow;
import com.soldaren.videotemplate.util.CommonUtil;

import java.util.Date;
import java.util.List;

public class VideoTemplateConfig implements IVideoTemplateConfig {

    /**
     * Each request and log method below hands back the data manager's Call object directly, adding
     * no parameters or handling of its own.
     */
    @Override
    public Call<byte[]> getAETempList(int from, int page, int count, String key) {
        return AppDepend.Ins.provideDataManager().getAETempList(from, page, count, key);
    }

    @Override
    public Call<byte[]> getStickerList(int from, int category, int page, int count) {
        return AppDepend.Ins.provideDataManager().getStickerList(from, category, page, count);
    }

    @Override
    public Call<Void> logAETempDown(int id, int from) {
        return AppDepend.Ins.provideDataManager().logAETempDown(id, from);
    }

    @Override
    public Call<Void> logAETempMix(int id, int from) {
        return AppDepend.Ins.provideDataManager().logAETempMix(id, from);
    }

    @Override
    public Call<Void> logAETempSave(int id, int from) {
        return AppDepend.Ins.provideDataManager().logAETempSave(id, from);
    }

    @Override
    public Call<Void> logAETempView(int id, int from, String key) {
        return AppDepend.Ins.provideDataManager().logAETempView(id, from, key);
    }

    @Override
    public Call<Void> logClickListItem(String type) {
        return AppDepend.Ins.provideDataManager().logClickListItem(type);
    }

    @Override
    public Call<Void> logClickListItem(String type, int status, String id) {
        return AppDepend.Ins.provideDataManager().logClickListItem(type, status, id);
    }

    @Override
    public Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES res,
                                       int res_id, int id) {
        return AppDepend.Ins.provideDataManager().logPraiseAndDiss(type, res, res_id, id);
    }

    /**
     * The SO version lives in the data manager for both get and set, and this class keeps no copy
     * of it.
     */
    @Override
    public int getAETempSOVersion() {
        return AppDepend.Ins.provideDataManager().getAETempSOVersion();
    }

    @Override
    public void setAETempSOVersion(int version) {
        AppDepend.Ins.provideDataManager().setAETempSOVersion(version);
    }

    @Override
    public int getImagePlaceholder() {
        return R.drawable.videotemplate_img_placeholder;
    }

    @Override
    public String getImageCacheDir() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE);
    }

    /**
     * getAETemplateDir, getAEJsonTempDir and getAddAudioTempDir all resolve to the same
     * AE_TEMPLATE cache directory.
     */
    @Override
    public String getAETemplateDir() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);
    }

    @Override
    public ISelectPicPopupWindow createSelectPicPopupWindow(Fragment fragment) {
        SelectPicPopupWindow.Builder builder = new SelectPicPopupWindow.Builder(fragment);
        return builder.build();
    }


    @Override
    public void startSlideSelectMusicActivity(Fragment fragment, int requestCode) {
        SelectMusicActivity.startForResult(fragment, requestCode);
    }

    /**
     * Does nothing, and getSelectPicList below returns null, so multi-picture selection yields no
     * result through this config.
     */
    @Override
    public void selectMultiPic(Activity activity, int requestCode, int max) {

    }

    @Override
    public List<String> getSelectPicList(Intent data) {
        return null;
    }

    @Override
    public String getAEJsonTempDir() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);
    }

    @Override
    public String getAEFontDir() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.FONT);
    }

    /**
     * Finished edits go to the USER_MADE_VIDEO storage directory rather than to a cache directory.
     */
    @Override
    public String getVideoEditRecordDir() {
        return DirManager.getInstance().getStorageDir(EStorageDir.USER_MADE_VIDEO);
    }

    /**
     * The video is scanned and inserted into the user-made list before the dialog is shown, so the
     * list already holds it when the dialog opens that list. The type parameter is not passed on:
     * tempId is what the dialog logs as its type.
     */
    @Override
    public void onVideoEditComplete(Activity activity, int type, int tempId, String audioPath,
                                    String videoPath, int audioDuration,
                                    boolean hasSound, int width, int height) {
        // 刷新媒体库
        CommonUtil.sysMediaScanFile(videoPath);

        // 用户制作列表插入
        VideoData videoData = createVideoData(videoPath, audioDuration, hasSound);
        ListManager.Ins.getUserMadeVideoList().insert(videoData);

        // 提示弹窗
        showEditFinishDialog(activity, tempId, videoPath, audioDuration, hasSound);
    }

    @Override
    public boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener) {
        return false;
    }

    @Override
    public boolean isShowRewardAd() {
        return false;
    }

    @Override
    public boolean isSupport64Abi() {
        // Reads the build-time flag, which this BuildConfig sets to false.
        return BuildConfig.enable_supprot_abi64;
    }

    @Override
    public IAdapterNativeAd getTempAdapterNativeAd(String position) {
        return null;
    }

    @Override
    public String getAddAudioTempDir() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);
    }

    /**
     * Builds a local record whose path, url and preview url are all the file path itself. The data
     * id is derived from the path, and the thumbnail is generated from the url.
     */
    private VideoData createVideoData(String videoPath, int audioDuration, boolean hasSound) {
        VideoData videoData = new VideoData();
        videoData.setDataid(CacheUtils.generateLocalDataID(videoPath));
        videoData.setPath(videoPath);
        videoData.setUrl(videoPath);
        videoData.setPreview_url(videoPath);
        videoData.setThumb_url(CommonUtil.createVideoThumbnails(videoData.getUrl()));
        videoData.setDuration(audioDuration);

        DateFormat format = new DateFormat();
        // Formats the current time with a 24-hour clock (HH) to give the upload date string.
        String time = format.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();

        videoData.setUpload_date(time);
        int fileSize = (int) FileUtils.getDirSize(videoPath);
        videoData.setSize_in_byte(fileSize);
        videoData.setHas_sound(hasSound);
        videoData.setName("");
        videoData.setIntro("");
        videoData.setFrom("videopattern");

        return videoData;
    }

    /**
     * Inflates the layout using the decor view only for its layout parameters, without attaching
     * it (false). The view is then wrapped in a centred popup.
     */
    private void showEditFinishDialog(Activity activity, int type, String videoPath, int audioDuration, boolean hasSound) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.videotemplate_dialog_video_edit_finish,
                (ViewGroup) activity.getWindow().getDecorView(), false);

        CenterPopupWindow popupWindow = new CenterPopupWindow.Builder(activity)
                .setContentView(rootView)
                .build();

        // The look button logs the click, opens the user-made video list and then closes the
        // popup. The close button below only logs and closes.
        rootView.findViewById(R.id.look_fl).setOnClickListener(v -> {
            UmengEvent.logVideoEditFinishLookClick(type);
            UserMadeVideoActivity.start(activity);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        });

        rootView.findViewById(R.id.close_iv).setOnClickListener(v -> {
            UmengEvent.logVideoEditFinishCloseClick(type);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        });

        popupWindow.show();
    }

    /**
     * Lets the component request the same storage directory check that application start-up runs.
     */
    @Override
    public void checkStorageDir() {
        DirManager.getInstance().checkStorageDir();
    }

}
