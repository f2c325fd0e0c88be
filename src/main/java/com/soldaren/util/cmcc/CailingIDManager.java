/*
 * Keeps a SQLite table mapping each ring id (cid) to a locally assigned rid, behind a lazily
 * created singleton. The constructor creates the table and seeds an in-memory counter from the row
 * count; getCailingRid returns the stored rid or inserts a new one taken from that counter. Each
 * database touch opens a writable handle and closes it on the normal paths, serialized on one
 * lock.
 */
package com.soldaren.util.cmcc;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldaren.common.log.DDLog;

/**
 * 彩铃相关的数据库管理类
 * 该类的功能：
 * 1. 管理CID-RID表.
 */
public class CailingIDManager extends SQLiteOpenHelper {
	/**
	 * Besides logging, TAG is the monitor for every synchronized block, so creation, counting and
	 * lookups never overlap.
	 */
	private static final String TAG=CailingIDManager.class.getSimpleName();
	private static final String TABLE_NAME = "cailing_id_table";
	private static CailingIDManager INSTANCE = null;
	/**
	 * Next offset for new rids; seeding it from the row count keeps new values after existing
	 * ones, e.g. 5 rows make the next rid "900000005".
	 */
	private int ridCounter = 0;

	private CailingIDManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		DDLog.d(TAG, "constructor!");
		// The table is built here because onCreate does nothing; IF NOT EXISTS makes repeat runs
		// harmless.
		createTable();
		ridCounter = countRecords();
	}
	
	private void createTable() {
		synchronized(TAG) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS cailing_id_table (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"cid VARCHAR, rid VARCHAR);");
				DDLog.d(TAG, "Create cailing_id_table");
			}
			catch (SQLException e) {
				e.printStackTrace();
				DDLog.e(TAG, "Create cailing_id_table failed!");
			}
			db.close();
		}
	}
	
	public static CailingIDManager getInstance(Context context) {
		synchronized (TAG) {
			// With a null context and no instance yet this returns null; once created, later
			// contexts are ignored.
			if (INSTANCE == null && context != null) {
				INSTANCE = new CailingIDManager(context, "melnodex.ringtone.database", null, 3);
			}
			return INSTANCE;
		}
	}

	private int countRecords() {
		synchronized (TAG) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = db.rawQuery("select count(*) from cailing_id_table;", null);
			c.moveToFirst();
			int count = c.getInt(0);
			c.close();
			db.close();
			DDLog.d(TAG, "current cailing count = " + count);
			return count;
		}
	}

	/**
	 * 根据cailing的id，查询该cailing id在RID表里的RID。
	 */
	public String getCailingRid(String cid) {
		// A null cid returns null without touching the database or the counter.
		if (cid == null) {
			return null;
		}

		synchronized(TAG) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				Cursor c = db.rawQuery("select * from cailing_id_table where cid=? order by id;", new String[]{cid});
				// An unknown cid gets a new rid: with ridCounter 0 it stores "900000000" and the
				// counter becomes 1.
				if (c == null || c.getCount() == 0) {   /* 为空 则插入新记录 */
					if (c != null) {
						c.close();
					}

					String rid = String.valueOf(ridCounter + 900000000);
					db.execSQL("insert into " + TABLE_NAME +
							" (cid, rid)" + "VALUES (?,?);", new Object[]{cid, rid});
					db.close();
					ridCounter++;
					DDLog.e(TAG, "insert into table. return cailing rid = " + rid);
					return rid;
				} else if (c.getCount() == 1) {
					if (c.moveToNext()) { /* 第1条记录 */
						// Column 2 is rid, given the table's order id, cid, rid.
						String rid = c.getString(2);
						c.close();
						db.close();
						DDLog.e(TAG, "exists in table. return cailing rid = " + rid);
						return rid;
					} else { /* 没有取到 */
						c.close();
						db.close();
						DDLog.e(TAG, "return cailing rid = null111111.");
						return null;
					}
				} else {
					/* 该cid重复. */
					c.close();
					// More than one row for a cid yields null rather than picking one.
					DDLog.e(TAG, "getCailingRid: c.getCount() != 1");
					db.close();
					DDLog.e(TAG, "return cailing rid = null.");
					return null;
				}
			}
			catch (SQLiteException e) {
				e.printStackTrace();
			}
			DDLog.e(TAG, "return cailing rid = null222222222.");
			return null;
		}
	}

	/**
	 * Table setup happens in the constructor instead.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// do nothing
	}

	/**
	 * Only logs; no schema change is made between versions.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DDLog.d(TAG, "CailingIDManager.onUpgrade.");
	}

}
