/*
 * Launcher and host for VideoEditFragment. start packs type, data id, path and name into the
 * Intent, and the fragment reads the first three from the same extras. The activity puts the name
 * in its title bar.
 */
package com.melnodex.componentbase.template.edit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soldaren.commonres.ui.base.SingleFragmentActivity;

/**
 * 视频编辑页: 标题为模板或视频的名字, 编辑在 VideoEditFragment 中
 */
public class VideoEditActivity extends SingleFragmentActivity<VideoEditFragment> {
    /**
     * Package-private keys shared with VideoEditFragment, which reads them from
     * getActivity().getIntent().
     */
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_DATA_ID = "data_id";
    static final String EXTRA_PATH = "path";
    static final String EXTRA_NAME = "name";

    /**
     * @param type 模板所在列表; -1 表示编辑视频
     * @param path 模板地址, 或视频文件
     */
    public static void start(Activity activity, int type, int dataId, String path, String name) {
        activity.startActivity(new Intent(activity, VideoEditActivity.class)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_DATA_ID, dataId)
                .putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_NAME, name));
    }

    @Override
    protected VideoEditFragment createFragment() {
        return new VideoEditFragment();
    }

    /**
     * The title bar view is cast to TextView. A null name extra leaves the title blank.
     */
    @Override
    protected void initTitleBar(View titleBar) {
        ((TextView) titleBar).setText(getIntent().getStringExtra(EXTRA_NAME));
    }
}
