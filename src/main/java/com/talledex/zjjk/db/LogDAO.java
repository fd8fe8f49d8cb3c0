/*
 * Stores and reads app log rows in the log table of the database that LogDB.openDB returns,
 * through one lazily made singleton. Crash stack traces go in with type "1". getErrorLog hands
 * them back one per call, lowest id first, and delErrorLog removes one by id, so a caller drains
 * them in order. Each read and write holds the singleton's lock and passes the database to
 * AppUtil.closeDB in finally.
 */
package com.talledex.zjjk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.vo.LogVo;

import java.util.Calendar;
import java.util.Date;

public class LogDAO extends BaseDAO {

	private static LogDAO logDao = null;
	private static String lock = "lock";

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static LogDAO getInstance() {
		if (logDao == null) {
			synchronized (lock) {
				if (logDao == null) {
					logDao = new LogDAO();
				}
			}
		}
		return logDao;
	}

	/**
	 * 保存错误日志
	 * @param e
	 */
	public void save(Throwable e) {
		// Failures from openDB or execSQL are not caught here; they reach the caller after finally
		// has run.
		synchronized (logDao) {
			String text = AppUtil.getExceptionStackTrace(e);
			SQLiteDatabase db = null;
			try {
				db = LogDB.openDB();
				db.execSQL("insert into log(LOG_TYPE,LOG_TEXT,CREATE_TIME)" + "values(?,?,?)", new Object[] {
						"1", text, new Date().getTime() });
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}
	/**
	 * 保存日志
	 * @param type
	 * @param text
	 */
	public void save(String type, String text) {
		synchronized (logDao) {
			SQLiteDatabase db = null;
			try {
				db = LogDB.openDB();
				db.execSQL("insert into log(LOG_TYPE,LOG_TEXT,CREATE_TIME)" + "values(?,?,?)", new Object[] {
						type, text, new Date().getTime() });
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 删除一周以前的日志
	 */
	public void deleteHistory() {
		synchronized (logDao) {
			Calendar calendar = Calendar.getInstance();
			// The cutoff is the current clock time minus seven days, so a row written eight days
			// ago is removed and one written six days ago stays.
			calendar.add(Calendar.DAY_OF_YEAR, -7);
			SQLiteDatabase db = null;
			try {
				db = LogDB.openDB();
				// SQLite matches column names without regard to case, so CREATE_TIME finds
				// create_time; both sides are epoch milliseconds, as save writes them.
				db.execSQL("delete from log where CREATE_TIME<?", new Object[] { calendar.getTimeInMillis() });
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 查询错误日志
	 */
	public LogVo getErrorLog() {
		synchronized (logDao) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			LogVo logVo = null;
			try {
				db = LogDB.openDB();
				String sql = "select id,LOG_TEXT from log where LOG_TYPE = ? order by id";
				String[] params = { "1" };
				cursor = db.rawQuery(sql, params);
				if (cursor.moveToFirst()) {
					logVo = new LogVo();
					logVo.id = cursor.getLong(0);
					logVo.log = cursor.getString(1);
					// Each ASCII double quote becomes “ and each single quote becomes ‘, so the
					// returned text holds neither ASCII quote.
					logVo.log = logVo.log.replace("\"", "“").replace("'", "‘");
					// A count of 3 gives true; the caller deletes this id and calls again to reach
					// the next row.
					logVo.hasMore = cursor.getCount() > 1;
				}
			} catch (Exception e) {
				if (ProductInfo.IS_WRITE_LOG)
					AppUtil.writeLog(e);
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return logVo;
		}
	}

	/**
	 * 删除指定日志
	 * @param id
	 */
	public void delErrorLog(long id) {
		synchronized (logDao) {
			SQLiteDatabase db = null;
			try {
				db = LogDB.openDB();
				String sql = "id = ?";
				String[] whereArgs = { String.valueOf(id) };
				db.delete("log", sql, whereArgs);
			} catch (Exception e) {
				if (ProductInfo.IS_WRITE_LOG)
					AppUtil.writeLog(e);
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}
}
