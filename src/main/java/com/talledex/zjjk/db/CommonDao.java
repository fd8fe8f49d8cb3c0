/*
 * Reads and writes score, password and deleted-file records in the common database through one
 * shared instance. Every public method opens its own database with CommonDB.openDB, runs one query
 * or write inside a synchronized block, and passes the cursor and database to AppUtil.closeDB in
 * finally. Failures are printed and swallowed, so callers get defaults instead: a ScoreVo with
 * default fields, false, or null.
 */
package com.talledex.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.db.CommonDB.DB_delete_record;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.vo.ScoreVo;

public class CommonDao {

	private static CommonDao commonDao = null;

	/**
	 * Creates the single instance lazily; the synchronized method keeps two threads from each
	 * building one.
	 */
	public static synchronized CommonDao getInstance() {
		if (commonDao == null) {
			commonDao = new CommonDao();
		}
		return commonDao;
	}

	/**
	 * 获得积分
	 * 
	 * @return
	 */
	public ScoreVo getScore() {
		synchronized (commonDao) {
			ScoreVo scoreVo = new ScoreVo();
			SQLiteDatabase db = null;
			Cursor cr = null;
			try {
				db = CommonDB.openDB();
				String sql = "select totalScore,todayScore,preScore from score where 1=1";
				cr = db.rawQuery(sql, null);
				// With no row, or after an exception, the ScoreVo keeps its default field values.
				if (cr.moveToFirst()) {
					scoreVo.totalScore = cr.getInt(0);
					scoreVo.todayScore = cr.getInt(1);
					scoreVo.preScore = cr.getInt(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cr, db);
			}
			return scoreVo;
		}

	}

	/**
	 * 保存积分
	 * 
	 * @param score
	 */
	public void saveScore(ScoreVo score) {

		synchronized (commonDao) {
			SQLiteDatabase db = null;
			try {
				db = CommonDB.openDB();

				ContentValues cv = new ContentValues();
				cv.put("totalScore", score.totalScore);
				cv.put("todayScore", score.todayScore);
				cv.put("preScore", score.preScore);
				// A null where clause updates every row, which matches the single row that
				// createScoreTable inserts.
				db.update("score", cv, null, null);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 记录删除的db文件（兼容以前的版本）
	 * 
	 * @param appVersion
	 * @param dbFileName
	 */
	public void recordDelDB_file(String appVersion, String dbFileName) {
		synchronized (this) {
			SQLiteDatabase db = null;
			try {
				ContentValues cv = new ContentValues();
				cv.put(DB_delete_record.COLUMN_NAME_AppVersion, appVersion);
				cv.put(DB_delete_record.COLUMN_NAME_DB_NAME, dbFileName);
				cv.put(DB_delete_record.COLUMN_NAME_isDel, 1);

				db = CommonDB.openDB();

				// Repeated calls add duplicate rows; isDelDBFile only asks whether the count is
				// above zero, so duplicates change nothing.
				db.insert(DB_delete_record.TABLE_NAME, null, cv);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}

	}

	/**
	 * 判定当前db文件是否被删除（针对以前的版本）
	 */
	public boolean isDelDBFile(String appVersion, String dbFileName) {
		int count = 0;
		synchronized (this) {
			SQLiteDatabase db = null;
			Cursor cr = null;
			try {
				db = CommonDB.openDB();
				String[] params = {appVersion, dbFileName};
				// SQL_QUERY binds appVersion first and then dbFileName, in the order of params.
				cr = db.rawQuery(DB_delete_record.SQL_QUERY, params);
				if (cr.moveToFirst()) {
					count = cr.getInt(0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				AppUtil.closeDB(cr, db);
			}
		}

		// A failed query leaves count at 0, so the file is reported as not deleted.
		return count > 0 ? true : false;
	}

	/**
	 * 保存密码
	 * 
	 * @param password
	 */
	public void savePassword(String password) {
		synchronized (this) {
			SQLiteDatabase db = null;
			try {
				ContentValues cv = new ContentValues();
				cv.put("password", password);
				db = CommonDB.openDB();
				// isNoPwd returns true when pass is empty, so the first password is inserted and
				// later ones overwrite row id 1.
				if (isNoPwd(db)) {
					// 不存在
					db.insert("pass", null, cv);
				} else {
					// 存在
					db.update("pass", cv, " id = 1", null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 是否没有密码
	 * 
	 * @return
	 */
	private boolean isNoPwd(SQLiteDatabase db) {
		synchronized (this) {
			Cursor cursor = null;
			int count = 0;
			try {
				String sql = "select count(*) from pass";
				cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Only the cursor is closed here because the database belongs to savePassword,
				// which closes it.
				AppUtil.closeDB(cursor, null);
			}
			// If the count query fails, count stays 0 and savePassword inserts instead of
			// updating.
			return count == 0 ? true : false;
		}
	}

	public String getPwd() {
		synchronized (this) {
			SQLiteDatabase db = null;
			Cursor cr = null;
			String password = null;
			try {
				db = CommonDB.openDB();
				String sql = "select password from pass where id = 1";
				cr = db.rawQuery(sql, null);
				// Returns null when no row with id 1 exists or the query fails.
				if (cr.moveToFirst()) {
					password = cr.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cr, db);
			}
			return password;
		}

	}

}
