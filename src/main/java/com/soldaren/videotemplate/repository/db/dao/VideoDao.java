/*
 * Declares the Room queries for the video table, keyed by dataid: load all rows, fetch or delete
 * one by id, and insert with replacement.
 */
package com.soldaren.videotemplate.repository.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.soldaren.videotemplate.model.VideoData;

import java.util.List;

@Dao
public interface VideoDao {
    @Query("SELECT * FROM video")
    List<VideoData> loadVideosSync();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VideoData video);

    @Query("SELECT * FROM video WHERE dataid = :id")
    VideoData getVideoById(int id);

    /**
     * Deleting an id that has no row is not an error; nothing is removed.
     */
    @Query("DELETE FROM video WHERE dataid = :id")
    void deleteById(int id);
}
