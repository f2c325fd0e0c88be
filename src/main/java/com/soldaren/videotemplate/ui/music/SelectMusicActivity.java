/*
 * Lets the user search for music through the ringtone component's list fragment, download a chosen
 * song into the music cache directory and return it to the caller. onCreate fills the search box
 * with a server-configured default and triggers the search. The search replaces content_fl with a
 * list fragment whose select listener starts a download. Download callbacks are moved to the main
 * thread, where they drive a progress dialog; on success the song's URL, path, name and id are
 * stored and finish is called. finish turns a non-null musicPath into RESULT_OK with those extras,
 * and otherwise returns RESULT_CANCELED.
 */
package com.soldaren.videotemplate.ui.music;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.melnodex.componentbase.ringtone.config.IRingData;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.download.DownloadData;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.download.IDownloadListener;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.ServerConfig;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.cache.EExternalCacheDir;
import com.soldaren.videotemplate.util.CommonUtil;

import java.util.regex.Pattern;

@StatisticsPage("选择音乐")
public class SelectMusicActivity extends BaseActivity {
    /**
     * Result extras; all four are put into the result only together with RESULT_OK.
     */
    public static final String KEY_MUSIC_ID = "key_music_id";
    public static final String KEY_MUSIC_NAME = "key_music_name";
    public static final String KEY_MUSIC_URL = "key_music_url";
    public static final String KEY_MUSIC_PATH = "key_music_path";
    private static final String KEY_REQUEST_CODE = "key_request_code";
    private EditText searchEditText;
    private MusicSelectListener selectListener;
    private ProgressDialog progressDialog;

    /**
     * These four are set together only in onDownloadFinish; a non-null musicPath alone decides the
     * result finish reports.
     */
    private String musicUrl = null;
    private String musicPath = null;
    private String musicName = null;
    private String musicId = null;
    /**
     * The listener for the current download. It is removed from the manager and cleared on finish,
     * cancel, failure and onDestroy.
     */
    private IDownloadListener downloadListener;
    /**
     * Timestamp of the last progress update that was shown, used to throttle updates.
     */
    private long lastProgressTime = 0L;

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectMusicActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment variant, so the result is delivered to the fragment's onActivityResult rather than
     * the activity's.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SelectMusicActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        // Back clicks and a completed download both end here, so playback is stopped and the
        // dialog is dismissed on either exit.
        if (musicPath != null) {
            Intent data = new Intent();
            data.putExtra(KEY_MUSIC_PATH, musicPath);
            data.putExtra(KEY_MUSIC_NAME, musicName);
            data.putExtra(KEY_MUSIC_URL, musicUrl);
            data.putExtra(KEY_MUSIC_ID, musicId);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        RingtoneComponent.Ins.service().serviceStop();
        dismissProgressDialog();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.videotemplate_activity_select_music);
        searchEditText = findViewById(R.id.title_search_et);

        View searchView = findViewById(R.id.title_search_tv);

        //设置默认搜索词
        searchEditText.setText(ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("default_search_music"), "抖音"));
        // If the configured value still leaves the box empty, the literal default is set again.
        if (StringUtils.isEmpty(searchEditText.getText().toString())) {
            searchEditText.setText("抖音");
        }
        // Puts the caret after the default text so typing appends to it.
        searchEditText.setSelection(searchEditText.length());

        searchView.setOnClickListener(new SearchClickListener());
        findViewById(R.id.title_back_iv).setOnClickListener(new BackClickListener());

        // Runs the default search at once, so a result list appears when the page opens.
        searchView.performClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses while the page is in the background; onResume then stops it, so nothing
        // keeps playing on return.
        RingtoneComponent.Ins.service().servicePause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RingtoneComponent.Ins.service().serviceStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面销毁后不再接收下载的回调
        if (downloadListener != null) {
            DownloadManager.getInstance().removeListener(downloadListener);
            downloadListener = null;
        }
    }

    /**
     * Showing a dialog on a finishing activity is skipped. The dialog is built lazily and reused,
     * and its progress is reset to 0 only when it is not already visible.
     */
    private void showProgressDialog() {
        if (mActivity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("音乐下载中");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(100);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.setProgress(0);
            progressDialog.show();
        }
    }

    /**
     * Nulling the dialog makes the next show build a new one, and progress callbacks check for
     * null, so late updates after dismissal are ignored.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            if (searchEditText == null) {
                return;
            }
            String keyword = searchEditText.getText().toString();

            //不支持单个空格搜索
            Pattern p = Pattern.compile("[\\p{Blank}|\\p{Punct}]*");
            // The keyword is rejected when it consists entirely of blanks, punctuation or '|'
            // characters, including when it is empty. For example "  !?" is rejected, while "a!"
            // is accepted.
            boolean isGoodWord = !p.matcher(keyword).matches();
            if (!isGoodWord) {
                ToastUtils.showShort("请输入合法的字符");
                return;
            }

            // Each search builds a new list fragment for the keyword; a MusicSelectListener is
            // created when the selectListener field is unset.
            Fragment ddListFragment = RingtoneComponent.Ins.service().newDDListFragment(mActivity, new DDListFragmentConfig
                    .Builder()
                    .setFrom("wallpaper")
                    .setKeyword(keyword)
                    .setListType("select")
                    .setOnSelectClickListener(selectListener == null ? new MusicSelectListener() : selectListener)
                    .build());

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Replace drops the previous result list, so only the latest search is shown.
            fragmentTransaction.replace(R.id.content_fl, ddListFragment);
            fragmentTransaction.commitAllowingStateLoss();


            //关闭软键盘
            CommonUtil.closeSoftKeyboard(mActivity);
        }
    }

    private class MusicSelectListener implements DDListFragmentConfig.OnSelectClickListener {
        public MusicSelectListener() {
        }

        @Override
        public void onSelectClick(int index, final IRingData ring) {
            //监听选择的音乐，进行下载和跳转事件
            if (ring == null || !ring.hasMP3Url()) {
                // A song without an MP3 URL cannot be downloaded, so no listener is registered for
                // it.
                ToastUtils.showShort("该歌曲暂时不支持下载");
                return;
            }
            // Adding the rid keeps files for songs with the same name apart; a '/' in the name
            // becomes '_', so the file stays in the cache dir. The cache dir string is joined
            // directly, with no separator added here.
            String fileName = ring.getName().replace('/', '_') + "_" + ring.getRid() + ".mp3";
            // Example: a song named "A/B" with rid 7 gives "A_B_7.mp3", appended to the music
            // cache dir string.
            String destPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.MUSIC) + fileName;
            downloadListener = new IDownloadListener() {
                @Override
                public void onDownloadProgress(final DownloadData data) {
                    long currTime = System.currentTimeMillis();
                    // Updates closer than 200 ms apart are dropped. After one shown at time t, a
                    // callback at t+150 is skipped and one at t+260 is shown. The first callback
                    // always passes because the timestamp starts at 0.
                    if (currTime - lastProgressTime < 200) {
                        return;
                    }
                    lastProgressTime = currTime;
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        if (progressDialog != null && data.total_size > 0) {
                            // Percentage for the dialog's 0..100 range, for example 512 of 2048
                            // bytes gives 25. A total of 0 is skipped to avoid dividing by zero.
                            progressDialog.setProgress((int) (data.down_size * 100 / data.total_size));
                        }
                    });
                }

                @Override
                public void onDownloadStart(DownloadData data) {
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        showProgressDialog();
                    });
                }

                @Override
                public void onDownloadFinish(final DownloadData data) {
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        dismissProgressDialog();
                        DownloadManager.getInstance().removeListener(downloadListener);
                        downloadListener = null;
                        musicUrl = data.url;
                        // The fields must be set before finish, because finish reads musicPath to
                        // decide between RESULT_OK and RESULT_CANCELED.
                        musicPath = data.destPath;
                        musicName = ring.getName();
                        musicId = String.valueOf(ring.getRid());
                        //下载完毕，直接返回
                        finish();
                    });
                }

                @Override
                public void onDownloadCancel(DownloadData data) {
                    // A cancel sets no result fields, so the page stays open for another choice.
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        DownloadManager.getInstance().removeListener(downloadListener);
                        downloadListener = null;
                        dismissProgressDialog();
                    });
                }

                @Override
                public void onDownloadFailed(DownloadData data, int errorCode) {
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        dismissProgressDialog();
                        DownloadManager.getInstance().removeListener(downloadListener);
                        downloadListener = null;
                        // A network error gets its own message; any other error code shows a
                        // generic failure.
                        if (errorCode == DownloadManager.ERROR_NETWORK) {
                            ToastUtils.showShort("网络连接错误！");
                        } else {
                            ToastUtils.showShort("下载失败");
                        }
                    });
                }
            };
            // The listener is registered before the download starts, so it is in place for the
            // start and progress callbacks.
            DownloadManager.getInstance().addListener(downloadListener);
            DownloadManager.getInstance().startDownload(ring.getMp3URL(), destPath, ring.getMp3URL());
        }
    }
}
