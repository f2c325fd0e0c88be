/*
 * Robolectric tests for the made-videos list. Rows are written to the shared Room database, the
 * activity is opened, and open waits until its background load shows either the grid or the empty
 * page. The first test checks the grid, the image placeholder and that a tap opens the detail page
 * on that row; the second checks the empty state. setUp and tearDown empty the database, and setUp
 * also resets ListManager's cache and the click guard, so tests never see each other's data.
 */
package com.soldaren.videotemplate.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.model.VideoData;
import com.soldaren.videotemplate.repository.ListManager;
import com.soldaren.videotemplate.repository.db.AppDatabase;
import com.soldaren.videotemplate.ui.videodetail.VideoDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserMadeVideoActivityTest {

    @Before
    public void setUp() {
        AppDatabase.getInstance().clearAllTables();
        // 每个测试从未加载的列表开始
        ReflectionHelpers.setField(ListManager.Ins, "caches", new SparseArray<>());
        // A last click time of 0 means a test's first click is never treated as too fast.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
    }

    @After
    public void tearDown() {
        // 数据库实例在各测试类间共用
        AppDatabase.getInstance().clearAllTables();
    }

    /**
     * Builds an unsaved VideoData with the given id and name and a path made from the name.
     */
    static VideoData video(int id, String name) {
        VideoData video = new VideoData();
        video.setDataid(id);
        video.setName(name);
        video.setPath("/sdcard/made/" + name + ".mp4");
        return video;
    }

    private UserMadeVideoActivity open() throws InterruptedException {
        UserMadeVideoActivity activity = Robolectric.buildActivity(UserMadeVideoActivity.class).setup().get();
        View progress = activity.findViewById(R.id.list_loading_pb);
        // 列表在后台线程读库, 结果回到主线程
        for (int i = 0; i < 100 && (progress.getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.list_rv).getVisibility() == View.GONE
                && activity.findViewById(R.id.list_empty_fl).getVisibility() == View.GONE); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void gridListsMadeVideosFromRoomAndTapOpensDetail() throws Exception {
        // Tearing down Glide drops any instance built by an earlier test, so the images here are
        // loaded by a Glide set up after the placeholder below.
        Glide.tearDown();
        GlideImageLoader.setPlaceholder(R.drawable.common_icon_nonet_prompt);
        AppDatabase.getInstance().videoDao().insert(video(1, "one"));
        AppDatabase.getInstance().videoDao().insert(video(2, "two"));

        UserMadeVideoActivity activity = open();
        assertEquals("我制作的视频", ((TextView) activity.findViewById(R.id.title_name_tv)).getText().toString());
        RecyclerView rv = activity.findViewById(R.id.list_rv);
        assertEquals(View.VISIBLE, rv.getVisibility());
        // Two inserted rows appear as two items in a grid of 3 columns.
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(2, rv.getAdapter().getItemCount());
        // Measuring and laying out at a fixed 1080x1920 makes the RecyclerView bind and attach its
        // row views, which the child checks below need.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals(2, rv.getChildCount());
        // 应用的 Glide 模块给每张图用 GlideImageLoader 的占位图
        ImageView image = rv.getChildAt(1).findViewById(R.id.image_iv);
        assertEquals(R.drawable.common_icon_nonet_prompt, shadowOf(image.getDrawable()).getCreatedFromResId());

        // The tapped second child opens VideoDetailActivity, and building it from the captured
        // intent shows that row's name, "two", as its title.
        rv.getChildAt(1).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        assertEquals("two", ((TextView) detail.findViewById(R.id.title_name_tv)).getText().toString());
    }

    @Test
    public void emptyTableShowsEmptyPage() throws Exception {
        // setUp left the table empty, so the load ends on the empty page with one child view and
        // the list gone.
        UserMadeVideoActivity activity = open();
        FrameLayout empty = activity.findViewById(R.id.list_empty_fl);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(1, empty.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.list_rv).getVisibility());
    }
}
