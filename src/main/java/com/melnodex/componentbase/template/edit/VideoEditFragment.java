/*
 * Drives one edit session. onCreate reads the launch extras. A template starts an async download
 * whose file becomes sourcePath, while a video uses its path directly. The user picks a picture
 * (templates only) and music through the host app, and make() checks both before rendering,
 * optionally after a reward ad. render() runs VideoEditor off the main thread on the source plus
 * picture with the music, then hands the result to the host on the main thread. Each background
 * result is dropped if the fragment is no longer added.
 */
package com.melnodex.componentbase.template.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansosdk.videoeditor.VideoEditor;
import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.melnodex.componentbase.template.config.ISelectPicPopupWindow;
import com.melnodex.componentbase.template.config.IVideoTemplateConfig;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.videotemplate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑: 模板先下载, 再选图片; 视频直接用. 选好音乐后合成视频, 保存到应用的制作目录, 交给应用的 onVideoEditComplete.
 * 模板的浏览, 下载, 合成, 保存都报给应用的 logAETemp*
 */
public class VideoEditFragment extends Fragment {
    /**
     * Type value for editing an existing video rather than a template. It is also the default when
     * the type extra is absent.
     */
    public static final int TYPE_VIDEO = -1;
    /**
     * Lets onActivityResult separate the music picker's result. Every other request code goes to
     * the picture picker.
     */
    private static final int REQUEST_CODE_MUSIC = 2001;
    /**
     * 540 by 960, a 9:16 portrait frame, is used alike for the crop aspect, the crop output and
     * the render size.
     */
    private static final int WIDTH = 540;
    private static final int HEIGHT = 960;

    /**
     * Read from the component in onCreate, so VideoTemplateComponent.init must have run.
     */
    private IVideoTemplateConfig config;
    private int type;
    private int dataId;
    private String path;
    /** 模板下载后的文件, 或要编辑的视频 */
    private String sourcePath;
    /**
     * Null until a picture is picked. make() requires it only for templates.
     */
    private String picPath;
    /**
     * Set from the music picker result. make() refuses to render while it is null.
     */
    private String musicPath;
    /**
     * Kept so activity results reach the picker that started them. Each selectPic call replaces
     * it.
     */
    private ISelectPicPopupWindow selectPicWindow;

    private ImageView picIv;
    private TextView musicTv;
    private TextView makeTv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = VideoTemplateComponent.Ins.getAppConfig().getVideoTemplateConfig();
        Intent intent = getActivity().getIntent();
        type = intent.getIntExtra(VideoEditActivity.EXTRA_TYPE, TYPE_VIDEO);
        dataId = intent.getIntExtra(VideoEditActivity.EXTRA_DATA_ID, 0);
        path = intent.getStringExtra(VideoEditActivity.EXTRA_PATH);
        // A video's source is ready now. For a template, sourcePath stays null until
        // downloadTemplate succeeds.
        if (type == TYPE_VIDEO) {
            sourcePath = path;
        } else {
            // key is passed as null, and the null callback ignores the result.
            config.logAETempView(dataId, type, null).enqueue(null);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.template_fragment_video_edit, container, false);
        picIv = view.findViewById(R.id.pic_iv);
        musicTv = view.findViewById(R.id.music_tv);
        makeTv = view.findViewById(R.id.make_tv);
        // Videos skip the picture step: the slot is hidden and make() does not require picPath.
        picIv.setVisibility(type == TYPE_VIDEO ? View.GONE : View.VISIBLE);
        picIv.setOnClickListener(v -> selectPic());
        musicTv.setOnClickListener(v -> config.startSlideSelectMusicActivity(this, REQUEST_CODE_MUSIC));
        makeTv.setOnClickListener(v -> make());
        // Started from onCreateView, so each newly created view downloads again.
        if (type != TYPE_VIDEO) {
            downloadTemplate();
        }
        return view;
    }

    private void downloadTemplate() {
        // Make stays disabled until the template file exists, so render never sees a null
        // sourcePath for a template.
        makeTv.setEnabled(false);
        // Local name is dataId, an underscore, then the URL's last path segment. For example, id
        // 12 and a path ending /t/abc.zip give 12_abc.zip, so the template directory must end with
        // a separator.
        String file = config.getAETemplateDir() + dataId + "_" + Uri.parse(path).getLastPathSegment();
        AppExecutors.getInstance().networkIO().execute(() -> {
            boolean success = HttpRequest.downloadFile(path, file, 0, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                // The download can finish after the user left. getString or view access on a
                // detached fragment would then fail.
                if (!isAdded()) {
                    return;
                }
                if (!success) {
                    ToastUtils.showShort(getString(R.string.template_edit_download_failed));
                    // Without the template there is nothing to edit, so the page closes.
                    getActivity().finish();
                    return;
                }
                // Set only on success, so logAETempDown fires once per successful download.
                sourcePath = file;
                config.logAETempDown(dataId, type).enqueue(null);
                makeTv.setEnabled(true);
            });
        });
    }

    private void selectPic() {
        selectPicWindow = config.createSelectPicPopupWindow(this);
        // Crops to a 540:960 aspect with a 540x960 output, so the picture matches the render size.
        selectPicWindow.setNeedCrop(true);
        selectPicWindow.setAspect(WIDTH, HEIGHT);
        selectPicWindow.setOutput(WIDTH, HEIGHT);
        selectPicWindow.setOnSelectListener(new ISelectPicPopupWindow.OnSelectListener() {
            @Override
            public void onSelectFinish(Uri returnUri, String imagePath) {
                picPath = imagePath;
                // Decoded synchronously on the main thread from the file the picker returned.
                picIv.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            }

            @Override
            public void onSelectFailed(int errorCode) {
                ToastUtils.showShort(getString(R.string.template_edit_pic_failed));
            }
        });
        selectPicWindow.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data updates the music. A cancel keeps the previous choice.
        if (requestCode == REQUEST_CODE_MUSIC) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Path and display name come from fixed extra keys that the music picker must set.
                musicPath = data.getStringExtra("key_music_path");
                musicTv.setText(data.getStringExtra("key_music_name"));
            }
        } else if (selectPicWindow != null) {
            selectPicWindow.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void make() {
        // Checks run in order, picture (templates only) then music, and one message shows per tap.
        // Once both are set, render runs at once when ads are off or checkShowRewardAd returns
        // false. When it returns true, render runs later from the reward listener.
        if (type != TYPE_VIDEO && picPath == null) {
            ToastUtils.showShort(getString(R.string.template_edit_need_pic));
        } else if (musicPath == null) {
            ToastUtils.showShort(getString(R.string.template_edit_need_music));
        } else if (!config.isShowRewardAd() || !config.checkShowRewardAd(getActivity(), this::render)) {
            // 有激励广告时, 看完广告再合成
            render();
        }
    }

    private void render() {
        // Disabled while rendering so a second tap cannot start a parallel job. It is re-enabled
        // on the main thread whatever the outcome.
        makeTv.setEnabled(false);
        makeTv.setText(R.string.template_edit_making);
        List<String> inputs = new ArrayList<>();
        // Source first, then the picture if any. A template gives [template file, picture]; a
        // video gives [video file].
        inputs.add(sourcePath);
        if (picPath != null) {
            inputs.add(picPath);
        }
        // Lets the host create the record directory before a path inside it is used.
        config.checkStorageDir();
        // The timestamp gives each render its own file, for example video_ followed by the current
        // milliseconds.
        String videoPath = config.getVideoEditRecordDir() + "video_" + System.currentTimeMillis() + ".avi";
        if (type != TYPE_VIDEO) {
            // Mix is logged when rendering starts, and save is logged only after it succeeds.
            config.logAETempMix(dataId, type).enqueue(null);
        }
        AppExecutors.getInstance().networkIO().execute(() -> {
            VideoEditor editor = new VideoEditor();
            // Blocking call kept off the main thread. audioDuration is read from this same editor
            // once it returns.
            boolean success = editor.executePicturesAndAudio(inputs, musicPath, WIDTH, HEIGHT, videoPath);
            AppExecutors.getInstance().mainThread().execute(() -> {
                // Same detached-fragment guard as in downloadTemplate.
                if (!isAdded()) {
                    return;
                }
                makeTv.setEnabled(true);
                makeTv.setText(R.string.template_edit_make);
                if (!success) {
                    ToastUtils.showShort(getString(R.string.template_edit_make_failed));
                    return;
                }
                if (type != TYPE_VIDEO) {
                    config.logAETempSave(dataId, type).enqueue(null);
                }
                // Passes the music path as the audio, the rendered file, the editor's audio
                // duration and the fixed 540x960 size. tempId is dataId for both types.
                config.onVideoEditComplete(getActivity(), type, dataId, musicPath, videoPath,
                        editor.audioDuration, true, WIDTH, HEIGHT);
            });
        });
    }
}
