/*
 * Builds the "my" page: six rows, each opening a screen or action, and every handler returns early
 * when ClickUtils reports a fast repeated click. The cache row opens a multi-choice dialog whose
 * checked array is handed directly to ClearCacheTask. The market row opens a store link and falls
 * back to a toast when no app can open it.
 */
package com.soldaren.videotemplate.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.ui.local.LocalDataActivity;
import com.soldaren.videotemplate.ui.local.LocalDataOption;
import com.soldaren.videotemplate.ui.setting.AboutActivity;
import com.soldaren.videotemplate.ui.setting.FeedbackActivity;
import com.soldaren.videotemplate.ui.setting.controller.ClearCacheTask;

/**
 * 用户页面
 */
@StatisticsPage("我的页面")
public class UserFragment extends BaseFragment {

    public static UserFragment newInstance() {
        Bundle args = new Bundle();
        UserFragment fragment = new UserFragment();
        // The arguments are an empty Bundle; the fragment reads no arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.videotemplate_fragment_user, container, false);
        rootView.findViewById(R.id.made_video_rl).setOnClickListener((v) -> openMadeVideos());
        rootView.findViewById(R.id.local_video_rl).setOnClickListener((v) -> openLocalData());
        rootView.findViewById(R.id.clear_cache_rl).setOnClickListener((v) -> showClearCacheDialog());
        rootView.findViewById(R.id.support_rl).setOnClickListener((v) -> openMarket());
        rootView.findViewById(R.id.feedback_rl).setOnClickListener((v) -> openFeedback());
        rootView.findViewById(R.id.about_rl).setOnClickListener((v) -> openAbout());
        return rootView;
    }

    /**
     * 展开弹框清理缓存
     */
    private void showClearCacheDialog() {
        if (ClickUtils.isFastClick()) {
            return;
        }

        // The defaults select thumbnails/temp images and preview videos. The index order must
        // match ClearCacheTask.CACHE_NAME and its flag checks.
        boolean[] checked = { true, true, false, false };
        new AlertDialog.Builder(mActivity)
                .setTitle("选择要清除的缓存")
                .setMultiChoiceItems(ClearCacheTask.CACHE_NAME, checked,
                        (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("确定", (dialog, which) -> {
                    // The task keeps only a weak reference to the activity and shows its own
                    // progress dialog.
                    ClearCacheTask task = new ClearCacheTask(mActivity, checked);
                    task.execute();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 反馈
     */
    private void openFeedback() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        FeedbackActivity.start(mActivity);
    }

    /**
     * 打开本地文件管理页面
     */
    private void openLocalData() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Opens the local-data list for videos, with the wallpaper cache included.
        LocalDataOption option = new LocalDataOption().setDataType(LocalDataOption.DATA_TYPE_VIDEO)
                .setContainWallpaperCache(true).setPageType(LocalDataOption.EPageType.LIST);
        LocalDataActivity.start(mActivity, option);
    }

    /**
     * 我制作的视频
     */
    private void openMadeVideos() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        UserMadeVideoActivity.start(mActivity);
    }

    /**
     * 去应用市场点赞
     */
    private void openMarket() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Any exception from startActivity, such as no app handling the market scheme, is caught
        // and turned into a toast instead of a crash.
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnodex.videotemplate")));
        } catch (Exception e) {
            ToastUtils.showShort("未找到合适的应用商店");
        }
    }

    /**
     * 关于
     */
    private void openAbout() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        AboutActivity.start(mActivity);
    }
}
