/*
 * Host-facing entry points for the template component. tryDownloadSo runs SoDownloader.download on
 * the network executor, so the caller's thread does no network work. The other two methods build
 * the template list page and open the editor with the given extras.
 */
package com.melnodex.componentbase.template;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.melnodex.componentbase.template.config.AETempFragmentConfig;
import com.melnodex.componentbase.template.edit.SoDownloader;
import com.melnodex.componentbase.template.edit.VideoEditActivity;
import com.melnodex.componentbase.template.ui.AETempListFragment;
import com.soldaren.common.AppExecutors;

/**
 * 视频模板组件的服务: 模板列表页, 视频编辑页, 编辑所需 so 的下载
 */
public class VideoTemplateService {

    public void tryDownloadSo() {
        AppExecutors.getInstance().networkIO().execute(SoDownloader::download);
    }

    public Fragment newAETempFragment(String title, AETempFragmentConfig config) {
        return AETempListFragment.newInstance(title, config);
    }

    public void startVideoEditActivity(Activity activity, int type, int dataId, String path, String name) {
        VideoEditActivity.start(activity, type, dataId, path, name);
    }
}
