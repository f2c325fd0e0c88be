/*
 * Holds the videos a user has made, backed by the Room "video" table and loaded through
 * MelnodexList. getListContent serializes every row to JSON bytes, and parseContent turns that
 * stream back into a MyArrayList. contains, delete and insert work on the database directly. When
 * the in-memory mData is loaded, delete and insert also keep it in step.
 */
package com.soldaren.videotemplate.repository;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.videotemplate.model.VideoData;
import com.soldaren.videotemplate.repository.db.AppDatabase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 由用户合成的视频列表.
 */
public class UserMadeVideoList extends MelnodexList<VideoData> {

    /**
     * Package-private; ListManager creates it and passes its cache key.
     */
    UserMadeVideoList(int key) {
        super(key);
    }

    @Override
    protected byte[] getListContent(boolean isRefresh) {
        // The content is the same whatever isRefresh is: a synchronous read of every row, encoded
        // with the platform default charset.
        return GsonUtils.toJsonString(AppDatabase.getInstance().videoDao().loadVideosSync()).getBytes();
    }

    @Override
    protected MyArrayList<VideoData> parseContent(InputStream in) {
        String content = IOUtils.convertStreamToString(in);
        ArrayList<VideoData> videoDataList = GsonUtils.jsonToList(content, VideoData.class);
        // When GsonUtils.jsonToList gives null, null is returned rather than an empty list.
        if (videoDataList == null) {
            return null;
        }
        MyArrayList<VideoData> datas = new MyArrayList<>();
        datas.addAll(videoDataList);
        return datas;
    }

    /**
     * 是否包含此视频.
     */
    public boolean contains(int dataId) {
        // This checks the database, not mData, so it works before the list has loaded.
        VideoData videoData = AppDatabase.getInstance().videoDao().getVideoById(dataId);
        return videoData != null;
    }

    /**
     * 删除视频.
     */
    public void delete(int dataId) {
        // An id missing from the database leaves mData untouched, even if mData holds an entry
        // with that id.
        if (!contains(dataId)) return;
        if (mData != null) {
            Iterator<VideoData> iterator = mData.iterator();
            // The loop removes every entry with a matching id, not just the first. iterator.remove
            // avoids a ConcurrentModificationException while the loop is running.
            while (iterator.hasNext()) {
                VideoData d = iterator.next();
                if (d.getDataid() == dataId) {
                    iterator.remove();
                }
            }
        }
        AppDatabase.getInstance().videoDao().deleteById(dataId);
    }

    /**
     * 插入
     */
    public void insert(VideoData videoData) {
        // While the list is not loaded mData stays null, so the next load reads every video from
        // the database, this one included.
        if (mData != null) {
            // The new video goes to the end of the in-memory list, whatever order a fresh load
            // from the database would give.
            mData.add(videoData);
        }
        AppDatabase.getInstance().videoDao().insert(videoData);
    }
}
