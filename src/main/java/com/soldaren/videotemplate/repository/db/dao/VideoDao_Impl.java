/*
 * Implements VideoDao over a RoomDatabase, storing VideoData objects in the twelve-column video
 * table. The constructor prepares two reusable pieces: an insertion adapter that binds every field
 * of a VideoData, and a shared DELETE statement. insert and deleteById each run inside a
 * transaction that rolls back if the statement throws. The read methods acquire a pooled query,
 * map each cursor row field by field into a new VideoData, and always close the cursor and release
 * the query in a finally block. getVideoById returns null when no row matches.
 */
package com.soldaren.videotemplate.repository.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.soldaren.videotemplate.model.VideoData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class VideoDao_Impl implements VideoDao {
  // Every statement and transaction in this class runs on this database.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for each insert.
  private final EntityInsertionAdapter __insertionAdapterOfVideoData;

  // Wraps one compiled DELETE statement that deleteById borrows with acquire and must hand back
  // with release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public VideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoData = new EntityInsertionAdapter<VideoData>(__db) {
      @Override
      public String createQuery() {
        // `from` is back-quoted because FROM is an SQL keyword; the placeholder order here fixes
        // the bind indexes used below.
        return "INSERT OR REPLACE INTO `video`(`dataid`,`url`,`preview_url`,`thumb_url`,`has_sound`,`name`,`intro`,`duration`,`from`,`path`,`size_in_byte`,`upload_date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Nullable strings are bound as SQL NULL when absent; primitive fields are bound directly
      // with bindLong.
      @Override
      public void bind(SupportSQLiteStatement stmt, VideoData value) {
        stmt.bindLong(1, value.getDataid());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getPreview_url() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPreview_url());
        }
        if (value.getThumb_url() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumb_url());
        }
        final int _tmp;
        // The boolean is stored as an integer: true becomes 1 and false becomes 0, which the
        // readers turn back into a boolean with != 0.
        _tmp = value.isHas_sound() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getIntro() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIntro());
        }
        stmt.bindLong(8, value.getDuration());
        if (value.getFrom() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFrom());
        }
        if (value.getPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPath());
        }
        stmt.bindLong(11, value.getSize_in_byte());
        // upload_date is kept as text rather than going through a Date type converter.
        if (value.getUpload_date() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUpload_date());
        }
      }
    };
    // The query text is fixed, so the statement can be compiled once and reused across deleteById
    // calls.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video WHERE dataid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(VideoData video) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoData.insert(video);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(int id) {
    // Acquired before the transaction starts; the finally block ends the transaction first and
    // then releases the statement, so it is handed back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binding sets the single placeholder on the reused statement, replacing any value left from
      // an earlier call.
      _stmt.bindLong(_argIndex, id);
      // The returned count of deleted rows is ignored, so a missing id passes silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<VideoData> loadVideosSync() {
    final String _sql = "SELECT * FROM video";
    // No arguments; the query object comes from a pool and is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by column name once, so the row mapping does not depend on the
      // table's column order; a missing column makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfDataid = _cursor.getColumnIndexOrThrow("dataid");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPreviewUrl = _cursor.getColumnIndexOrThrow("preview_url");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumb_url");
      final int _cursorIndexOfHasSound = _cursor.getColumnIndexOrThrow("has_sound");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfIntro = _cursor.getColumnIndexOrThrow("intro");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfSizeInByte = _cursor.getColumnIndexOrThrow("size_in_byte");
      final int _cursorIndexOfUploadDate = _cursor.getColumnIndexOrThrow("upload_date");
      // Capacity matches the row count; an empty table returns an empty list rather than null.
      final List<VideoData> _result = new ArrayList<VideoData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoData _item;
        _item = new VideoData();
        final int _tmpDataid;
        _tmpDataid = _cursor.getInt(_cursorIndexOfDataid);
        _item.setDataid(_tmpDataid);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpPreview_url;
        _tmpPreview_url = _cursor.getString(_cursorIndexOfPreviewUrl);
        _item.setPreview_url(_tmpPreview_url);
        final String _tmpThumb_url;
        _tmpThumb_url = _cursor.getString(_cursorIndexOfThumbUrl);
        _item.setThumb_url(_tmpThumb_url);
        final boolean _tmpHas_sound;
        final int _tmp;
        // Any nonzero stored value reads as true, not just 1.
        _tmp = _cursor.getInt(_cursorIndexOfHasSound);
        _tmpHas_sound = _tmp != 0;
        _item.setHas_sound(_tmpHas_sound);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpIntro;
        _tmpIntro = _cursor.getString(_cursorIndexOfIntro);
        _item.setIntro(_tmpIntro);
        final int _tmpDuration;
        // duration and size_in_byte are read with getInt, matching the int-typed values passed to
        // their setters here.
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final int _tmpSize_in_byte;
        _tmpSize_in_byte = _cursor.getInt(_cursorIndexOfSizeInByte);
        _item.setSize_in_byte(_tmpSize_in_byte);
        final String _tmpUpload_date;
        // Text columns come back as null when the stored value is NULL, so string fields may be
        // null on the returned object.
        _tmpUpload_date = _cursor.getString(_cursorIndexOfUploadDate);
        _item.setUpload_date(_tmpUpload_date);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether mapping succeeds or throws; the cursor is closed before the pooled query is
      // released.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VideoData getVideoById(int id) {
    final String _sql = "SELECT * FROM video WHERE dataid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding; dataid is read back with getInt.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDataid = _cursor.getColumnIndexOrThrow("dataid");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPreviewUrl = _cursor.getColumnIndexOrThrow("preview_url");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumb_url");
      final int _cursorIndexOfHasSound = _cursor.getColumnIndexOrThrow("has_sound");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfIntro = _cursor.getColumnIndexOrThrow("intro");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfSizeInByte = _cursor.getColumnIndexOrThrow("size_in_byte");
      final int _cursorIndexOfUploadDate = _cursor.getColumnIndexOrThrow("upload_date");
      final VideoData _result;
      // Only the first matching row is mapped; with no match the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new VideoData();
        final int _tmpDataid;
        _tmpDataid = _cursor.getInt(_cursorIndexOfDataid);
        _result.setDataid(_tmpDataid);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final String _tmpPreview_url;
        _tmpPreview_url = _cursor.getString(_cursorIndexOfPreviewUrl);
        _result.setPreview_url(_tmpPreview_url);
        final String _tmpThumb_url;
        _tmpThumb_url = _cursor.getString(_cursorIndexOfThumbUrl);
        _result.setThumb_url(_tmpThumb_url);
        final boolean _tmpHas_sound;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasSound);
        _tmpHas_sound = _tmp != 0;
        _result.setHas_sound(_tmpHas_sound);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpIntro;
        _tmpIntro = _cursor.getString(_cursorIndexOfIntro);
        _result.setIntro(_tmpIntro);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _result.setFrom(_tmpFrom);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final int _tmpSize_in_byte;
        _tmpSize_in_byte = _cursor.getInt(_cursorIndexOfSizeInByte);
        _result.setSize_in_byte(_tmpSize_in_byte);
        final String _tmpUpload_date;
        _tmpUpload_date = _cursor.getString(_cursorIndexOfUploadDate);
        _result.setUpload_date(_tmpUpload_date);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup matches loadVideosSync: close the cursor, then return the query to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
