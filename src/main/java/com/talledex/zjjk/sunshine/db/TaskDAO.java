/*
 * Keeps one task record per date in the task table of the database from TaskDB, holding a chosen
 * id and two text values, sbp and dbp. Each public method opens its own database through
 * TaskDB.openDB, which starts a transaction, calls a private helper with it, and passes it to
 * AppUtil.closeDB in finally. saveTask acts as an upsert: hasTaskData runs the private query for
 * the date, and its result picks update or insert. Errors are printed and swallowed, so getTaskVo
 * returns null both when no row matches and when the query fails.
 */
package com.talledex.zjjk.sunshine.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.talledex.zjjk.entity.TaskForSunshine;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;

public class TaskDAO extends BaseDAO {
    private static TaskDAO taskDAO;

	/**
	 * 单例模式获取TaskDAO
	 * 
	 * @return
	 */
	public static TaskDAO getInstance() {
		if (taskDAO == null)
			taskDAO = new TaskDAO();
		return taskDAO;
	}

	/**
	 * 保存任务TaskForSunshine
	 * 
	 * @param task
	 */
	public void saveTask(TaskForSunshine task) {
		SQLiteDatabase db = null;
		try {
			db = TaskDB.openDB();
			saveTask(db, task);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(null, db);
		}
	}

	/**
	 * 根据指定日期，获取TaskForSunshine
	 * 
	 * @param cdate
	 * @return
	 */
	public TaskForSunshine getTaskVo(String cdate) {
		// Locks on the static instance, so getInstance must have been called before this, or the
		// lock throws a NullPointerException.
		synchronized (taskDAO) {
			TaskForSunshine model = null;
			SQLiteDatabase db = null;
			try {
				db = TaskDB.openDB();
				model = getTaskVo(db, "cdate=?", new String[] { String.valueOf(cdate) });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
			return model;
		}
	}

	/**
	 * 保存任务TaskForSunshine
	 * 
	 * @param db
	 * @param task
	 */
	private void saveTask(SQLiteDatabase db, TaskForSunshine task) {
		ContentValues values = new ContentValues();
		values.put("cdate", task.cdate);
		values.put("choose", task.chooseId);
		values.put("sbp", task.sbp);
		values.put("dbp", task.dbp);
		if (hasTaskData(db, task.cdate)) {
			// The row is already matched by cdate, so only choose, sbp and dbp are rewritten.
			values.remove("cdate");
			db.update("task", values, "cdate=?", new String[] { String.valueOf(task.cdate) });
		} else {
			db.insert("task", null, values);
		}
	}

	/**
	 * 判断是否存在TaskForSunshine
	 * 
	 * @param db
	 * @param cdate
	 * @return
	 */
	private boolean hasTaskData(SQLiteDatabase db, String cdate) {
		boolean result = false;
		TaskForSunshine model = getTaskVo(db, "cdate=?", new String[] { cdate });
		if (null != model)
			result = true;
		return result;
	}

	/**
	 * 根据条件，获取TaskForSunshine
	 * 
	 * @param db
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	private TaskForSunshine getTaskVo(SQLiteDatabase db, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String[] projection = { BaseColumns._ID, TaskDB.Task.COLUMN_NAME_CDATE,
				TaskDB.Task.COLUMN_NAME_CHOOSE, TaskDB.Task.COLUMN_NAME_SBP,
				TaskDB.Task.COLUMN_NAME_DBP };
		TaskForSunshine model = null;
		try {
			cursor = db.query(TaskDB.Task.TABLE_NAME, projection, selection, selectionArgs, null, null, null);
			// Only the first matching row is read, and columns are read by their index in
			// projection, so cdate is 1 and dbp is 4; cdate comes back as the decimal text of the
			// stored integer, so 42 gives "42".
			if (cursor.moveToFirst()) {
				model = new TaskForSunshine();
				model.cdate = String.valueOf(cursor.getInt(1));
				model.chooseId = cursor.getInt(2);
				model.sbp = cursor.getString(3);
				model.dbp = cursor.getString(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, null);
		}
		return model;
	}

	private TaskDAO() {
	}
}
