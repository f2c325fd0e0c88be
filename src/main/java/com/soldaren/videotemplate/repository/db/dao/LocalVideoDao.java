/*
 * Declares the Room queries for the local_video table: load every row, look one row up by path or
 * by id, and insert with replacement.
 */
package com.soldaren.videotemplate.repository.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.soldaren.videotemplate.repository.db.entitiy.LocalVideo;

import java.util.List;

@Dao
public interface LocalVideoDao {
    @Query("SELECT * FROM local_video")
    List<LocalVideo> loadVideosSync();

    /**
     * REPLACE means an insert whose key already exists overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LocalVideo video);

    @Query("SELECT * FROM local_video WHERE path = :path")
    LocalVideo getVideoByPath(String path);

    @Query("SELECT * FROM local_video WHERE id = :id")
    LocalVideo getVideoById(int id);

}
