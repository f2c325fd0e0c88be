/*
 * Implements AppDatabase for Room: creates the tables, checks the schema of an existing file,
 * tracks table changes, clears data and hands out the DAOs. Room calls createOpenHelper when the
 * database is built. Its delegate creates the tables in a new file, compares the stored layout
 * with the expected columns, and on open stores the connection in mDatabase before starting the
 * invalidation tracker. Each DAO getter creates its DAO once per database instance and returns it
 * afterwards.
 */
package com.soldaren.videotemplate.repository.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.soldaren.videotemplate.repository.db.dao.LocalVideoDao;
import com.soldaren.videotemplate.repository.db.dao.LocalVideoDao_Impl;
import com.soldaren.videotemplate.repository.db.dao.VideoDao;
import com.soldaren.videotemplate.repository.db.dao.VideoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile so the double-checked creation in videoDao and localVideoDao publishes a fully built
   * DAO.
   */
  private volatile VideoDao _videoDao;

  private volatile LocalVideoDao _localVideoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 must match the version in AppDatabase's @Database annotation. RoomOpenHelper compares
    // the first hash string with the one stored in room_master_table and refuses to open a file
    // whose schema identity differs.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns follow VideoData's fields without _id. int and boolean fields are NOT NULL,
        // while String fields may be null. Each name is backquoted, which also lets the column
        // called from be used although FROM is an SQL keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video` (`dataid` INTEGER NOT NULL, `url` TEXT, `preview_url` TEXT, `thumb_url` TEXT, `has_sound` INTEGER NOT NULL, `name` TEXT, `intro` TEXT, `duration` INTEGER NOT NULL, `from` TEXT, `path` TEXT, `size_in_byte` INTEGER NOT NULL, `upload_date` TEXT, PRIMARY KEY(`dataid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `local_video` (`id` INTEGER NOT NULL, `path` TEXT, `duration` INTEGER NOT NULL, `thumbPath` TEXT, PRIMARY KEY(`id`))");
        // This table holds one row with a fixed id whose identity_hash must equal the hash passed
        // to RoomOpenHelper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b1ceaa11ac1ee9780c03d3ab6a4f8b64\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `video`");
        _db.execSQL("DROP TABLE IF EXISTS `local_video`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first so the invalidation tracker and any open callbacks work on the
        // connection that is now open.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The initial capacity of 12 equals the number of columns in the video table.
        final HashMap<String, TableInfo.Column> _columnsVideo = new HashMap<String, TableInfo.Column>(12);
        // The arguments are name, SQL type, whether the column is NOT NULL, and position in the
        // primary key. dataid is key position 1, while 0 marks a column that is not in the key.
        _columnsVideo.put("dataid", new TableInfo.Column("dataid", "INTEGER", true, 1));
        _columnsVideo.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsVideo.put("preview_url", new TableInfo.Column("preview_url", "TEXT", false, 0));
        _columnsVideo.put("thumb_url", new TableInfo.Column("thumb_url", "TEXT", false, 0));
        _columnsVideo.put("has_sound", new TableInfo.Column("has_sound", "INTEGER", true, 0));
        _columnsVideo.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsVideo.put("intro", new TableInfo.Column("intro", "TEXT", false, 0));
        _columnsVideo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsVideo.put("from", new TableInfo.Column("from", "TEXT", false, 0));
        _columnsVideo.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsVideo.put("size_in_byte", new TableInfo.Column("size_in_byte", "INTEGER", true, 0));
        _columnsVideo.put("upload_date", new TableInfo.Column("upload_date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideo = new TableInfo("video", _columnsVideo, _foreignKeysVideo, _indicesVideo);
        // The layout actually on disk is read back. If any column, type, nullability or key
        // differs, the exception names both layouts, for example after a field change made without
        // a new version and migration.
        final TableInfo _existingVideo = TableInfo.read(_db, "video");
        if (! _infoVideo.equals(_existingVideo)) {
          throw new IllegalStateException("Migration didn't properly handle video(com.soldaren.videotemplate.model.VideoData).\n"
                  + " Expected:\n" + _infoVideo + "\n"
                  + " Found:\n" + _existingVideo);
        }
        // The same check is made for local_video, which has 4 columns with id as its primary key.
        final HashMap<String, TableInfo.Column> _columnsLocalVideo = new HashMap<String, TableInfo.Column>(4);
        _columnsLocalVideo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLocalVideo.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsLocalVideo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsLocalVideo.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalVideo = new TableInfo("local_video", _columnsLocalVideo, _foreignKeysLocalVideo, _indicesLocalVideo);
        final TableInfo _existingLocalVideo = TableInfo.read(_db, "local_video");
        if (! _infoLocalVideo.equals(_existingLocalVideo)) {
          throw new IllegalStateException("Migration didn't properly handle local_video(com.soldaren.videotemplate.repository.db.entitiy.LocalVideo).\n"
                  + " Expected:\n" + _infoLocalVideo + "\n"
                  + " Found:\n" + _existingLocalVideo);
        }
      }
    }, "b1ceaa11ac1ee9780c03d3ab6a4f8b64", "eef45f321359216ad037a01d0dac5a24");
    // The file name comes from the configuration, so it is the DATABASE_NAME given to
    // Room.databaseBuilder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both tables are tracked so that observers of either table are told when rows change.
    return new InvalidationTracker(this, "video","local_video");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `video`");
      _db.execSQL("DELETE FROM `local_video`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps run in finally after the transaction ends. They write the log back to the main
      // file, then compact it. VACUUM cannot run inside a transaction, so it is skipped while an
      // outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VideoDao videoDao() {
    // After the first call this returns without taking the lock.
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          // A DAO is built only while the field is still null inside the lock, so concurrent first
          // calls share one VideoDao_Impl.
          _videoDao = new VideoDao_Impl(this);
        }
        return _videoDao;
      }
    }
  }

  @Override
  public LocalVideoDao localVideoDao() {
    if (_localVideoDao != null) {
      return _localVideoDao;
    } else {
      synchronized(this) {
        if(_localVideoDao == null) {
          // Follows the same once-only creation as videoDao, with its own field.
          _localVideoDao = new LocalVideoDao_Impl(this);
        }
        return _localVideoDao;
      }
    }
  }
}
