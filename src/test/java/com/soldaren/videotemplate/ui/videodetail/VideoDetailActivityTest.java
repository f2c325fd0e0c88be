/*
 * Robolectric tests for the swipeable video detail page. setUp makes three videos backed by empty
 * temp files registered with ShadowMediaPlayer, opens VideoDetailActivity at index 1 through its
 * start helper, and idles the looper so the pages bind. page finds a pager child by its tag,
 * playerState reads that page's player by reflection, and title reads the header. The tests check
 * that paging moves playback and that the edit button hands the shown video to the editor.
 */
package com.soldaren.videotemplate.ui.videodetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melnodex.componentbase.template.edit.VideoEditActivity;
import com.soldaren.common.ui.view.hvviewpager.HVViewPager;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.videotemplate.R;
import com.soldaren.videotemplate.model.IWallpaperData;
import com.soldaren.videotemplate.model.VideoData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<IWallpaperData> videos = new ArrayList<>();
    private VideoDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        // Resetting the click guard keeps the edit click from being dropped as too fast.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        for (int i = 0; i < 3; i++) {
            VideoData video = new VideoData();
            // The ids are 10, 11 and 12, so the video at index 1 has id 11, as the edit test
            // expects.
            video.setDataid(10 + i);
            video.setName("video" + i);
            video.setPath(folder.newFile("made" + i + ".mp4").getPath());
            // ShadowMediaPlayer only accepts a data source that has media info; here each one
            // lasts 1000 ms with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            videos.add(video);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 1 opens the middle video, so it has a neighbour page on each side.
        VideoDetailActivity.start(from, 1, videos);
        Intent intent = shadowOf(from).getNextStartedActivity();
        activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page(int index) {
        HVViewPager pager = activity.findViewById(R.id.content_vp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are matched by identity against the listed objects, and only the pages the
            // pager has created are searched; any other index ends in AssertionError.
            if (pager.getChildAt(i).getTag() == videos.get(index)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("page " + index + " not shown");
    }

    private ShadowMediaPlayer.State playerState(int index) {
        // The page's player is the private mediaPlayer field of its video_view, read by
        // reflection.
        MediaPlayer player = ReflectionHelpers.getField(page(index).findViewById(R.id.video_view), "mediaPlayer");
        return shadowOf(player).getState();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.title_name_tv)).getText().toString();
    }

    @Test
    public void turningThePageSelectsAndPlaysTheNextVideo() {
        assertEquals("video1", title());
        // The shown page plays while the next page is only prepared.
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState(1));
        assertEquals(ShadowMediaPlayer.State.PREPARED, playerState(2));

        ((HVViewPager) activity.findViewById(R.id.content_vp)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("video2", title());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState(2));
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState(1));
    }

    @Test
    public void editOpensTheTemplateComponentsEditorOnTheShownVideo() {
        // The edit button of the shown page starts the template editor.
        page(1).findViewById(R.id.download_btn).performClick();

        Intent edit = shadowOf(activity).getNextStartedActivity();
        VideoData shown = (VideoData) videos.get(1);
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        // Each extra is read with a default of 0, so a missing extra fails instead of passing by
        // chance.
        assertEquals(-1, edit.getIntExtra("type", 0));
        assertEquals(11, edit.getIntExtra("data_id", 0));
        assertEquals(shown.getPath(), edit.getStringExtra("path"));
        assertEquals("video1", edit.getStringExtra("name"));
    }
}
