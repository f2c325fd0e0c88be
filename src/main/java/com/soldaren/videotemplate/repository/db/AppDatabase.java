/*
 * Declares the app's Room database over the VideoData and LocalVideo tables, at schema version 1,
 * with DateConverter registered for column types. getInstance builds one process-wide instance on
 * first use from the application Context, and callers then reach rows through videoDao() and
 * localVideoDao().
 */
package com.soldaren.videotemplate.repository.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.soldaren.common.BaseApplication;
import com.soldaren.videotemplate.model.VideoData;
import com.soldaren.videotemplate.repository.db.converter.DateConverter;
import com.soldaren.videotemplate.repository.db.dao.LocalVideoDao;
import com.soldaren.videotemplate.repository.db.dao.VideoDao;
import com.soldaren.videotemplate.repository.db.entitiy.LocalVideo;

/**
 * 应用数据库.
 */
@Database(entities = {VideoData.class, LocalVideo.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {
    @VisibleForTesting
    private static final String DATABASE_NAME = "com.melnodex.videotemplate-db";

    // volatile makes the double-checked locking in getInstance publish a fully built database to
    // other threads.
    private static volatile AppDatabase instance;

    /**
     * 构造数据库.
     */
    private static AppDatabase buildDatabase(Context context) {
        // Main-thread queries are allowed, so synchronous DAO calls such as those in
        // UserMadeVideoList do not throw on the UI thread.
        return Room.databaseBuilder(context, AppDatabase.class, DATABASE_NAME)
                // 允许主线程进行数据库查询
                .allowMainThreadQueries()
                .build();
    }

    /**
     * 构建单例
     */
    public static AppDatabase getInstance() {
        // The first check skips the lock once the database exists. The second check, inside the
        // lock, stops two threads that both saw null from each building a database.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application Context is used, so the database is not tied to the lifetime
                    // of any single Activity.
                    instance = buildDatabase(BaseApplication.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 用户视频.
     */
    public abstract VideoDao videoDao();

    /**
     * 本地视频.
     */
    public abstract LocalVideoDao localVideoDao();
}
