/*
 * Implements LocalVideoDao against a RoomDatabase by spelling out each SQL statement and mapping
 * cursor rows into LocalVideo objects. The constructor builds one insertion adapter that binds a
 * LocalVideo's four fields, and insert runs it inside a transaction. Each query acquires a pooled
 * RoomSQLiteQuery, binds its arguments, and reads columns through indexes resolved by name. In a
 * finally block it then closes the cursor and releases the statement. The single-row lookups
 * return null when nothing matches.
 */
package com.soldaren.videotemplate.repository.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.soldaren.videotemplate.repository.db.entitiy.LocalVideo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class LocalVideoDao_Impl implements LocalVideoDao {
  // Shared by every method; all transactions and queries in this class go through it.
  private final RoomDatabase __db;

  // Created once per DAO and reused by every insert call; its SQL comes from createQuery.
  private final EntityInsertionAdapter __insertionAdapterOfLocalVideo;

  public LocalVideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalVideo = new EntityInsertionAdapter<LocalVideo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `local_video`(`id`,`path`,`duration`,`thumbPath`) VALUES (?,?,?,?)";
      }

      // Placeholders are 1-based and follow the column list above; null strings are bound with
      // bindNull, while id and duration are primitives bound directly.
      @Override
      public void bind(SupportSQLiteStatement stmt, LocalVideo value) {
        stmt.bindLong(1, value.getId());
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        stmt.bindLong(3, value.getDuration());
        if (value.getThumbPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumbPath());
        }
      }
    };
  }

  @Override
  public void insert(LocalVideo video) {
    // If the adapter throws, setTransactionSuccessful is skipped, so endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalVideo.insert(video);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocalVideo> loadVideosSync() {
    final String _sql = "SELECT * FROM local_video";
    // Zero arguments; the statement comes from a shared pool and must be released after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved once by name before the loop; getColumnIndexOrThrow throws
      // if the table lacks one of them.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfThumbPath = _cursor.getColumnIndexOrThrow("thumbPath");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<LocalVideo> _result = new ArrayList<LocalVideo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalVideo _item;
        _item = new LocalVideo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _item.setThumbPath(_tmpThumbPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so neither the cursor nor the pooled statement is left
      // open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LocalVideo getVideoByPath(String path) {
    final String _sql = "SELECT * FROM local_video WHERE path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path is bound as SQL NULL, and since path = NULL never matches in SQLite, the lookup
    // then returns null.
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfThumbPath = _cursor.getColumnIndexOrThrow("thumbPath");
      final LocalVideo _result;
      // Only the first row is read; if several rows share the path the rest are ignored, and no
      // row at all gives null.
      if(_cursor.moveToFirst()) {
        _result = new LocalVideo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _result.setThumbPath(_tmpThumbPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LocalVideo getVideoById(int id) {
    final String _sql = "SELECT * FROM local_video WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfThumbPath = _cursor.getColumnIndexOrThrow("thumbPath");
      final LocalVideo _result;
      // Same mapping as getVideoByPath: the first matching row, or null.
      if(_cursor.moveToFirst()) {
        _result = new LocalVideo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _result.setThumbPath(_tmpThumbPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
