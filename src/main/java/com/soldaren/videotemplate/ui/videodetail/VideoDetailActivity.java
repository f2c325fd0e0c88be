/*
 * Opens a full-screen pager of wallpaper and video items at a chosen index and keeps the title in
 * step with the page on screen. start stores the caller's list in a static table under a fresh id
 * and sends only that id and the index through the Intent. onCreate calls parseIntent to take the
 * list back out, then initViews builds a VideoHVPagerAdapter over it. The adapter reports page
 * changes to PageChangeHandler, which updates the title, and edit clicks to EditClickHandler. The
 * lifecycle methods pass pause, resume and destroy on to the adapter, so the playing video follows
 * the screen.
 */
package com.soldaren.videotemplate.ui.videodetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.hvviewpager.HVViewPager;
import com.soldaren.common.ui.view.overscroll.OverScrollDecoratorHelper;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.model.IWallpaperData;
import com.soldaren.videotemplate.model.VideoData;
import com.soldaren.videotemplate.ui.videodetail.adapter.VideoHVPagerAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoDetailActivity extends AppCompatActivity {
    private static final String TAG = "VideoDetailActivity";
    private static final String KEY_POSITION = "key_position";
    private static final String KEY_OBJECT_IDENTIFY = "key_object_identify";

    /**
     * Ids start at 1 and rise atomically with each start call, so each launch gets its own slot in
     * PENDING_DATA.
     */
    private static AtomicInteger ID_GENERATOR = new AtomicInteger(1);
    /**
     * Holds each list from start until its activity parses it; parseIntent removes the entry it
     * reads.
     */
    private static SparseArray<List<IWallpaperData>> PENDING_DATA = new SparseArray<>();

    private Activity activity;
    private int position;
    private List<IWallpaperData> dataList;
    private IWallpaperData currentData;

    private TextView titleView;
    private HVViewPager contentPager;
    private VideoHVPagerAdapter pagerAdapter;

    public static void start(Context context, int index, List<IWallpaperData> data) {
        // A null or empty list shows a toast and opens nothing.
        if (data == null || data.size() == 0) {
            ToastUtils.showShort("打开页面失败！");
            return;
        }
        // 数据列表不经Intent传递，暂存在静态表中，以 objId 作为取回的键
        int objId = ID_GENERATOR.getAndIncrement();
        PENDING_DATA.put(objId, data);
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(KEY_OBJECT_IDENTIFY, objId);
        intent.putExtra(KEY_POSITION, index);
        context.startActivity(intent);
    }

    /**
     * Elements that are not IWallpaperData are dropped rather than failed on. For example, [video,
     * "x", video] becomes a two-item list. A null list, or one with no matching elements, arrives
     * empty, and start rejects it with a toast.
     */
    public static void startWithCast(Context context, int index, List<?> data) {
        List<IWallpaperData> newDatas = new ArrayList<>();
        if (data != null) {
            for(Object d : data) {
                if (d instanceof IWallpaperData) {
                    newDatas.add((IWallpaperData) d);
                }
            }
        }
        start(context, index, newDatas);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // 通过反射调用 Window.addExtraFlags，不支持时忽略
        try {
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            method.invoke(getWindow(), 768);
        } catch (Exception e) {
            DDLog.d(TAG, "onCreate: addExtraFlags not found.");
        }
        // requestWindowFeature must run before setContentView, which is why all the window setup
        // comes before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.videotemplate_activity_wallpaper_detail);
        // When parsing fails, the activity finishes before initViews, so pagerAdapter stays null;
        // the null checks in onPause, onResume and onDestroy depend on this.
        if (!parseIntent()) {
            ToastUtils.showShort("很抱歉，打开页面失败。");
            finish();
            return;
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pagerAdapter != null) {
            pagerAdapter.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            pagerAdapter.resume();
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.title_name_tv);
        contentPager = findViewById(R.id.content_vp);
        OverScrollDecoratorHelper.setUpOverScroll(contentPager);
        pagerAdapter = new VideoHVPagerAdapter(activity, dataList);
        pagerAdapter.setOnPageChangedListener(new PageChangeHandler());
        pagerAdapter.setOnEditClickListener(new EditClickHandler());
        contentPager.setAdapter(pagerAdapter);
        // The title is only written from PageChangeHandler, so it shows a name once the adapter
        // reports the selected page.
        contentPager.setCurrentItem(position);
        findViewById(R.id.title_back_iv).setOnClickListener(new BackClickHandler());
    }

    private void updateTitle() {
        titleView.setText(currentData.getName());
    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        position = intent.getIntExtra(KEY_POSITION, 0);
        // A missing index reads as 0 and a missing id as -1. When nothing is stored under the id,
        // dataList is null and the method returns false.
        int objId = intent.getIntExtra(KEY_OBJECT_IDENTIFY, -1);
        dataList = PENDING_DATA.get(objId);
        // Removing the entry right after reading it hands the list over exactly once, so a later
        // parse of the same Intent finds nothing.
        PENDING_DATA.remove(objId);

        if (dataList != null) {
            currentData = dataList.get(position);
        }
        // Success needs both a list and a non-null item at the position; a null element there also
        // fails.
        return dataList != null && currentData != null;
    }

    private class PageChangeHandler implements VideoHVPagerAdapter.OnPageChangedListener {
        @Override
        public void onPageChanged(int position) {
            // Stores the new index before reading the item; a null item leaves the previous title
            // in place.
            VideoDetailActivity.this.position = position;
            currentData = dataList.get(position);
            if(currentData == null) {
                return;
            }
            updateTitle();
        }
    }

    private class BackClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    private class EditClickHandler implements VideoHVPagerAdapter.OnEditClickListener {
        @Override
        public void onEditClick(VideoData data) {
            // 防止快速重复点击
            if (ClickUtils.isFastClick()) {
                return;
            }
            // Opens the editor through the template component's service, using this activity as
            // context and the clicked item's id, path and name.
            VideoTemplateComponent.Ins.service().startVideoEditActivity(activity, -1, data.getDataid(), data.getPath(), data.getName());
        }
    }
}
