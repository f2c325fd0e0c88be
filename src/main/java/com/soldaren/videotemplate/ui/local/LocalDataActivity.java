/*
 * Lists local pictures, videos or both, either for browsing or for picking items to return to the
 * caller. Launch options arrive as a parcelable extra and are kept, with the title and tab labels,
 * in a retained ViewModel. onCreate finds or builds the list and folder fragments, sets up the
 * pager, then asks for storage permission before scanning. ScanProgressListener feeds scanned
 * batches to the list, folder and open-folder fragments, buffers them until both main fragments
 * report init, and queues videos on a background thread. Opening a folder overlays a third list,
 * which finish closes before leaving the screen.
 */
package com.soldaren.videotemplate.ui.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.cache.DirManager;
import com.soldaren.videotemplate.model.BaseData;
import com.soldaren.videotemplate.model.VideoData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 本地页面，包括图片、视频、图片和视频，可选可不选。
 */
public class LocalDataActivity extends BaseActivity {
    public static final String KEY_LOCAL_DATA_OPTION = "key_local_data_option";
    /**
     * Key under which selectFinish returns the chosen items as a Parcelable list.
     */
    public static final String KEY_SELECT_DATAS = "key_select_datas";

    /**
     * Actions for switchFolder: close hides the folder overlay and removes its list, open creates
     * a new folder list in the overlay.
     */
    private static final int ACTION_CLOSE_FOLDER = 1;
    private static final int ACTION_OPEN_FOLDER = 2;

    /**
     * Retained across configuration changes, so option, title and tabTitles are computed only when
     * they are still null.
     */
    private LocalDataViewModel viewModel;
    private LocalListFragment localListFragment = null;
    private LocalFolderFragment localFolderFragment = null;
    /**
     * Non-null only while a folder is open; finish and switchFolder check it to decide whether to
     * close the folder first.
     */
    private LocalListFragment folderListFragment = null;

    private TextView titleName;
    private FrameLayout folderListContainer;
    private View scanLayout, scanBottomLine;
    private TextView scanText;
    private FixViewPager pager;

    /**
     * Created in initVariables on every onCreate, but configured and started only once permission
     * is granted; onPause and onResume toggle its foreground flag.
     */
    private ScanLocalDataTask scanTask = null;
    /**
     * Created and started on the first scanned VideoData, and cancelled in onDestroy.
     */
    private VideoProcessThread videoProcessThread = null;
    public static void start(Context context, LocalDataOption option) {
        Intent intent = new Intent(context, LocalDataActivity.class);
        intent.putExtra(KEY_LOCAL_DATA_OPTION, option);
        context.startActivity(intent);
    }
    /**
     * The result returns to the fragment's onActivityResult; in select mode a RESULT_OK carries
     * the items under KEY_SELECT_DATAS.
     */
    public static void startForResult(Fragment fragment,
                                      int requestCode,
                                      LocalDataOption option) {
        Intent intent = new Intent(fragment.getActivity(), LocalDataActivity.class);
        intent.putExtra(KEY_LOCAL_DATA_OPTION, option);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity,
                                      int requestCode,
                                      LocalDataOption option) {
        Intent intent = new Intent(activity, LocalDataActivity.class);
        intent.putExtra(KEY_LOCAL_DATA_OPTION, option);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fills missing ViewModel state, builds the scan task and reuses fragments the FragmentManager
     * restored after recreation. List fragments are told apart by the tag stored in their
     * arguments. Missing main fragments are created fresh, but folderListFragment is only ever
     * recovered here, never created.
     */
    private void initVariables() {
        // 读取页面参数
        if (viewModel.option == null) {
            // A missing extra falls back to a default LocalDataOption, so later code reads option
            // fields without a null check.
            viewModel.option = getIntent().getParcelableExtra(KEY_LOCAL_DATA_OPTION);
            if (viewModel.option == null) {
                viewModel.option = new LocalDataOption();
            }
        }
        // 初始化ViewModel中的标题和标签，仅在尚未设置时执行。
        if (viewModel.title == null || viewModel.tabTitles == null) {
            // Unknown dataType values get the same title and labels as DATA_TYPE_PIC.
            switch (viewModel.option.dataType) {
                case LocalDataOption.DATA_TYPE_PIC:
                    viewModel.title = (viewModel.option.pageType == LocalDataOption.EPageType.SELECT
                            ? "选择图片" : "本地图片");
                    viewModel.tabTitles = new String[]{"图片", "文件夹"};
                    break;
                case LocalDataOption.DATA_TYPE_VIDEO:
                    viewModel.title = (viewModel.option.pageType == LocalDataOption.EPageType.SELECT
                            ? "选择视频" : "本地视频");
                    viewModel.tabTitles = new String[]{"视频", "文件夹"};
                    break;
                // The 252 case sets the combined picture-and-video titles and an album tab label.
                case 252:
                    viewModel.title = (viewModel.option.pageType == LocalDataOption.EPageType.SELECT
                            ? "选择图片和视频" : "本地图片和视频");
                    viewModel.tabTitles = new String[]{"相册", "文件夹"};
                    break;
                default:
                    viewModel.title = (viewModel.option.pageType == LocalDataOption.EPageType.SELECT
                            ? "选择图片" : "本地图片");
                    viewModel.tabTitles = new String[]{"图片", "文件夹"};
                    break;
            }
        }
        // 初始化扫描任务
        scanTask = new ScanLocalDataTask(mActivity, viewModel.option.dataType);

        // 初始化Fragment
        List<Fragment> list = getSupportFragmentManager().getFragments();
        // After recreation the FragmentManager brings back its fragments by itself; reusing them
        // here keeps the pager and overlay from holding a second set of instances.
        for (Fragment fragment : list) {
            if (fragment instanceof LocalListFragment) {
                if (LocalListFragment.equalsByTag("mLocalListFragment",
                        fragment.getArguments())) {
                    localListFragment = (LocalListFragment) fragment;
                } else if (LocalListFragment.equalsByTag("mLocalFolderListFragment",
                        fragment.getArguments())) {
                    folderListFragment = (LocalListFragment) fragment;
                }
            } else if (fragment instanceof LocalFolderFragment) {
                localFolderFragment = (LocalFolderFragment) fragment;
            }
        }
        if (localListFragment == null) {
            // The main list starts with the look-at-all filter, no folder path, no preloaded data
            // and the caller's preselected items.
            localListFragment = LocalListFragment.newInstance(viewModel.option, LocalDataAdapter.LOOK_AT_TYPE_ALL, null,
                    "mLocalListFragment", null, viewModel.option.selectDatas);
        }
        if (localFolderFragment == null) {
            localFolderFragment = LocalFolderFragment.newInstance(viewModel.option);
        }
    }

    /**
     * Handles every exit request in three steps: an open folder is closed instead of leaving, a
     * non-empty selection asks for confirmation, otherwise the screen closes with RESULT_CANCELED.
     * selectFinish calls super.finish directly to skip this.
     */
    @Override
    public void finish() {
        if (folderListFragment != null) {
            switchFolder(ACTION_CLOSE_FOLDER, viewModel.title, null, null);
        } else if (viewModel.option.selectDatas != null
                && viewModel.option.selectDatas.size() > 0) {
            new DDAlertDialog.Builder(mActivity)
                    .setMessage("确定不保存当前操作？")
                    .setLeftButton("确定", dialog -> {
                        setResult(Activity.RESULT_CANCELED);
                        // super.finish is used here because calling finish would see the same
                        // selection and show the dialog again.
                        super.finish();
                        dialog.dismiss();
                    }).setRightButton("取消", null).show();
        } else {
            setResult(Activity.RESULT_CANCELED);
            super.finish();
        }
    }

    /**
     * Opens a folder overlay titled with the last path segment: "/sdcard/DCIM/Camera" splits into
     * "", "sdcard", "DCIM", "Camera" and gives "Camera". "/" splits into an empty array, so the
     * length check falls back to "". A null folderData does nothing.
     */
    public void intoFolder(String folderPath, ArrayList<BaseData> folderData) {
        if (folderData == null) {
            return;
        }
        String safePath = folderPath == null ? "" : folderPath;
        String[] split = safePath.split("/");
        String folderName = split.length >= 1 ? split[split.length - 1] : "";
        switchFolder(ACTION_OPEN_FOLDER, folderName, safePath, folderData);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Coming back from the permission settings screen retries startScan, which asks for
        // storage permission again.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PermissionDeniedDialog.SETTING_REQUEST_CODE) {
            startScan();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // viewModel must be set before initVariables, and initVariables must run before initViews,
        // which reads title, tabTitles and the fragments it prepares.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotemplate_activity_local_list);
        viewModel = ViewModelProviders.of(this).get(LocalDataViewModel.class);
        initVariables();
        initViews();
        startScan();
    }

    @Override
    protected void onDestroy() {
        // After the references below are cleared, any later listener callback sees null fragments,
        // and the listener's null checks then skip the fragment calls.
        if (scanTask != null) {
            scanTask.destroy();
        }
        if (videoProcessThread != null) {
            videoProcessThread.cancel();
            videoProcessThread = null;
        }
        localListFragment = null;
        localFolderFragment  = null;
        folderListFragment = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the scan task's foreground flag follows whether the activity is
        // visible.
        scanTask.setForeground(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanTask.setForeground(true);
    }

    /**
     * Returns the selection only in SELECT mode: a null or empty selection gives RESULT_CANCELED,
     * otherwise RESULT_OK with the items under KEY_SELECT_DATAS. Other page types ignore the call
     * and stay open.
     */
    public void selectFinish() {
        if (viewModel == null) {
            return;
        }
        if (viewModel.option.pageType != LocalDataOption.EPageType.SELECT) {
            //非选择页面，不可进行选择
            return;
        }
        Intent intent = new Intent();
        if (viewModel.option.selectDatas == null
                || viewModel.option.selectDatas.size() == 0) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            // Items that do not implement Parcelable are dropped, because the Intent extra can
            // carry only Parcelables.
            ArrayList<Parcelable> parcelableArrayList = new ArrayList<>();
            if (viewModel.option.selectDatas != null) {
                for (BaseData data : viewModel.option.selectDatas) {
                    if (data instanceof Parcelable) {
                        parcelableArrayList.add((Parcelable) data);
                    }
                }
            }
            intent.putParcelableArrayListExtra(LocalDataActivity.KEY_SELECT_DATAS,
                    parcelableArrayList);
            setResult(Activity.RESULT_OK, intent);
        }
        // super.finish skips the overridden finish, so no folder closing and no discard
        // confirmation happen here.
        super.finish();
    }

    @SuppressLint("CheckResult")
    private void startScan() {
        PermissionUtils.requestStoragePermission(this,
                PermissionDialog.ACTION_MESSAGE_LOCAL_SCAN,
                new PermissionUtils.PermissionListener() {
                    @Override
                    public void onDenied(List<String> deniedPermissions,
                                         boolean doNotAskAgain) {
                        new PermissionDeniedDialog.Builder(LocalDataActivity.this)
                                .setCancelable(false)
                                .setMessage("当前状态无法读取文件，" +
                                        "请在设置应用权限中允许使用存储权限")
                                .permission(1)
                                .setOnCancelClickListener(dialog -> finish()).show();
                    }

                    @Override
                    public void onGranted(List<String> permissions,
                                          boolean doNotAskAgain) {
                        DirManager.getInstance().checkStorageDir();
                        if (scanTask == null) {
                            return;
                        }
                        // A fresh listener per grant means its buffer, flags and retry count start
                        // empty for each scan started here.
                        scanTask.setScanLocalDataListener(new ScanProgressListener());
                        scanTask.setContainWallpaperCache(viewModel.option.containWallpaperCache);
                        scanTask.setUploadPage(viewModel.option.upload);
                        // With selectExclude, the caller's preselected items are handed to the
                        // task as exclude data.
                        if (viewModel.option.selectExclude) {
                            scanTask.setExcludeData(viewModel.option.selectDatas);
                        }
                        scanTask.setForeground(true);
                        scanTask.start();

                        // With a default folder path, the pager moves to the folder tab at index 1
                        // once the scan has started.
                        if (LocalDataActivity.this.viewModel.option.defaultFolderPath != null){
                            pager.setCurrentItem(1);
                        }
                    }
                });
    }

    /**
     * Batches that arrive while total is 0, or before both fragments report init, are kept in
     * pendingData. scanFinished becomes true once a batch has been delivered. Otherwise
     * onScanFinished waits for the fragments and flushes the buffer first.
     */
    private class ScanProgressListener extends ScanLocalDataTask.ScanListener {
        /**
         * Set once a batch reaches the fragments, or when waitForInit gives up; onScanFinished
         * reads it to decide whether to wait, then resets it to false.
         */
        private boolean scanFinished = false;
        /**
         * Batches held back while total is 0 or the fragments are not ready; they are put in front
         * of the next delivered batch.
         */
        private ArrayList<BaseData> pendingData;
        /**
         * Counts waitForInit attempts spaced 200 ms apart; the 11th call, about 2000 ms after the
         * first, finishes without waiting further.
         */
        private int retryCount = 0;
        @Override
        void onProgress(int totalNumber) {
            super.onProgress(totalNumber);
            if (scanLayout != null && scanBottomLine != null && scanText != null) {
                scanLayout.setVisibility(View.VISIBLE);
                scanBottomLine.setVisibility(View.VISIBLE);
                scanText.setText(String.format(Locale.getDefault(),
                        "正在扫描... (%d/%d)", 0, totalNumber));
            }
            if (localListFragment != null && localFolderFragment != null) {
                localListFragment.onLoadStart(totalNumber);
                localFolderFragment.hideEmptyPrompt(totalNumber);
                if (folderListFragment != null){
                    folderListFragment.onLoadStart(totalNumber);
                }
            }
        }
        /**
         * Each failed readiness check reposts this method 200 ms later on a new Handler bound to
         * the calling thread's looper.
         */
        void waitForInit() {
            retryCount++;
            if (retryCount > 10) {
                //如果重试超过10次还没有初始化的话，就直接返回完成
                scanFinished = true;
                // scanFinished is true here, so onScanFinished hides the bar and resets its state
                // instead of waiting again; any pendingData is discarded by that reset.
                onScanFinished();
                return;
            }
            if(localListFragment == null
                        || localFolderFragment == null
                        || !localListFragment.isHasInit()
                        || !localFolderFragment.isHasInit()) {
                // 如果Fragment还未初始化完成，则等待一段时间后再调用
                Handler handler = new Handler();
                handler.postDelayed(LocalDataActivity.ScanProgressListener.this::waitForInit, 200);
                return;
            }
            // The size is passed as both total and count so total is non-zero and the batch is not
            // buffered again.
            if (pendingData != null && pendingData.size() > 0) {
                //如果已经初始化完成，且有未加载的数据，则加载所有的数据
                onItemsFound(pendingData, pendingData.size(), pendingData.size());
            }
            // Marks the scan delivered even when nothing was buffered, so an empty scan still
            // reaches the empty-prompt step in onScanFinished.
            scanFinished = true;
            onScanFinished();
        }
        /**
         * Delivers one batch; the scan text shows count/total. In the ready branch, buffered items
         * go in front, each VideoData is queued on one processing thread, and the merged list is
         * appended to every existing list.
         */
        @Override
        void onItemsFound(ArrayList<BaseData> datas, int total, int count) {
            if(total == 0
                    || localListFragment == null
                    || localFolderFragment == null
                    || !localListFragment.isHasInit()
                    || !localFolderFragment.isHasInit()) {
                if (pendingData == null) {
                    pendingData = new ArrayList<>();
                }
                pendingData.addAll(datas);
                return;
            }
            scanFinished = true;
            // When waitForInit replays pendingData, datas is that same list, so this block is
            // skipped and pendingData stays set until onScanFinished clears it.
            if (pendingData != null && datas != pendingData) {
                // 将之前缓存的数据放到前面，传入的就是缓存数据时不重复添加
                if (datas == null) {
                    // A null batch still carries the buffered items forward.
                    datas = new ArrayList<>();
                }
                datas.addAll(0, pendingData);
                pendingData = null;
            }
            if (scanText != null) {
                scanText.setText(String.format(Locale.getDefault(),
                        "正在扫描... (%d/%d)", count, total));
            }
            if (datas != null && datas.size() > 0) {
                for (BaseData data : datas) {
                    if (data instanceof VideoData) {
                        // The thread is created and started on the first video seen; every later
                        // video is queued on that same thread.
                        if (videoProcessThread == null) {
                            videoProcessThread = new VideoProcessThread(mActivity);
                            videoProcessThread.start();
                        }
                        videoProcessThread.addData((VideoData) data);
                    }
                }
                // All three lists get the same merged list with the same total and count, so an
                // open folder list keeps pace with the main list.
                localListFragment.appendData(datas, total, count);
                localFolderFragment.addDataToFolders(datas, total, count);
                if (folderListFragment != null){
                    folderListFragment.appendData(datas, total, count);
                }
            }
        }
        @Override
        void showMessage(String msg, int code) {
            super.showMessage(msg, code);
            if (scanLayout != null && scanBottomLine != null) {
                scanLayout.setVisibility(View.GONE);
                scanBottomLine.setVisibility(View.GONE);
            }
            ToastUtils.showShort("获取数据失败");
            if (localListFragment != null && localFolderFragment != null) {
                localListFragment.onLoadFinish(msg, code);
                localFolderFragment.handleFolderEvent(msg, code);
            }
            if (folderListFragment != null){
                folderListFragment.onLoadFinish(msg, code);
            }
        }
        @Override
        void onScanFinished() {
            super.onScanFinished();
            if (!scanFinished) {
                waitForInit();
                return;
            }
            if (scanLayout != null && scanBottomLine != null) {
                scanLayout.setVisibility(View.GONE);
                scanBottomLine.setVisibility(View.GONE);
            }
            if (localListFragment != null && localFolderFragment != null) {
                localListFragment.updateEmptyPrompt();
                localFolderFragment.showEmptyPrompt();
            }
            if (folderListFragment != null){
                folderListFragment.updateEmptyPrompt();
            }
            // 重置变量
            scanFinished = false;
            pendingData = null;
            retryCount = 0;
        }
    }
    /**
     * Closing the folder here sets the title from viewModel.title. After recreation it also
     * removes a restored folder list, so the page reopens on the main lists.
     */
    private void initViews() {
        PagerSlidingTabStrip tab = findViewById(R.id.tab_view);
        pager = findViewById(R.id.pager_vp);
        scanLayout = findViewById(R.id.scan_rl);
        scanBottomLine = findViewById(R.id.line_scan_bottom_view);
        scanText = findViewById(R.id.scan_tv);

        folderListContainer = findViewById(R.id.folder_list_fl);
        titleName = findViewById(R.id.title_name_tv);

        switchFolder(ACTION_CLOSE_FOLDER, viewModel.title, null, null);

        tab.setShouldExpand(true);
        tab.setIndicatorWidthPadding(Math.round(DensityUtils.dp2px(20)));
        // Tab count comes from viewModel.tabTitles, which initVariables sets to two labels for
        // every dataType.
        LocalPagerAdapter adapter = new LocalPagerAdapter(
                getSupportFragmentManager(),
                viewModel.tabTitles);
        pager.setAdapter(adapter);
        tab.setViewPager(pager);
        pager.setCurrentItem(0);

        // The back arrow goes through the overridden finish, so an open folder is closed first and
        // a pending selection asks for confirmation.
        findViewById(R.id.title_back_iv).setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * Serves the two fragments prepared in initVariables instead of creating them in getItem; any
     * position other than 1 returns the main list.
     */
    private class LocalPagerAdapter extends FragmentStatePagerAdapter {
        private String[] titles;

        LocalPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return localListFragment;
            } else if (position == 1) {
                return localFolderFragment;
            }
            return localListFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes titles directly; getCount is 0 when titles is null, so positions stay within
            // the array.
            return titles[position];
        }
    }

    /**
     * 切换文件夹
     */
    private void switchFolder(int action, String title, String folderPath, ArrayList<BaseData> datas) {
        // Does nothing until the views and main list exist; in initViews they are all set, so that
        // first close only sets the title and hides the overlay.
        if (titleName == null || folderListContainer == null || localListFragment == null) {
            return;
        }
        switch (action) {
            case ACTION_CLOSE_FOLDER:
                titleName.setText(title);
                folderListContainer.setVisibility(View.GONE);
                // Both lists were given viewModel.option.selectDatas, so after removal the main
                // list copies the folder's look-at setting and calls notifySelectDatas to reflect
                // selections made inside the folder.
                if (folderListFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(folderListFragment)
                            .commitAllowingStateLoss();
                    localListFragment.setJustLookAtOneData(folderListFragment.getJustLookAtOneData());
                    localListFragment.notifySelectDatas();
                    folderListFragment = null;
                }
                break;
            case ACTION_OPEN_FOLDER:
                titleName.setText(title);
                folderListContainer.setVisibility(View.VISIBLE);
                // The folder list takes the main list's current look-at setting, gets the tag
                // initVariables searches for after recreation, and shares the same selection list.
                folderListFragment = LocalListFragment.newInstance(this.viewModel.option,
                        localListFragment.getJustLookAtOneData(), folderPath,
                        "mLocalFolderListFragment", datas, viewModel.option.selectDatas);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace swaps out whatever is in the container; commitAllowingStateLoss lets
                // this run even after state is saved, though such a change can be lost on restore.
                transaction.replace(R.id.folder_list_fl, folderListFragment, folderListFragment.getClass().getName());
                transaction.commitAllowingStateLoss();
                break;
        }
    }
}
