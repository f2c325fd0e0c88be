/*
 * Checks on the shared app database that a second insert of a video with the same id replaces the
 * stored row instead of adding one, and that deleting by id removes it.
 */
package com.soldaren.videotemplate.repository.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldaren.videotemplate.model.VideoData;
import com.soldaren.videotemplate.repository.db.dao.VideoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    @Test
    public void madeVideoIsStoredAndReplacedByItsId() {
        VideoDao dao = AppDatabase.getInstance().videoDao();
        VideoData video = new VideoData();
        video.setDataid(7);
        video.setName("first");
        dao.insert(video);
        video.setName("second");
        // Same id 7 again: the expected single row, named second, shows the insert replaces on
        // conflict.
        dao.insert(video);

        List<VideoData> all = dao.loadVideosSync();
        assertEquals(1, all.size());
        assertEquals("second", dao.getVideoById(7).getName());
        dao.deleteById(7);
        assertNull(dao.getVideoById(7));
    }
}
