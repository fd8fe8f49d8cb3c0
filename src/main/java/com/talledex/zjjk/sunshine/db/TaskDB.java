/*
 * Defines the task table and opens the task_sunshine.db file under AppUtil.ROOT_PATH for TaskDAO.
 * openDB makes a new helper on each call and asks it for a writable database, which runs onCreate
 * to build the table when the file is first created. It then starts a transaction before
 * returning, so every caller gets a database already inside one.
 */
package com.talledex.zjjk.sunshine.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.talledex.zjjk.utils.AppUtil;

public class TaskDB extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	/**
	 * These column names must match Task and the literal "task" and "cdate" strings used in
	 * TaskDAO.
	 */
	private static final String SQL_CREATE_TABLE_TASK = "CREATE TABLE task("
			+ Task._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Task.COLUMN_NAME_CHOOSE + " integer,"
			+ Task.COLUMN_NAME_SBP + " text,"
			+ Task.COLUMN_NAME_DBP + " text,"
			+ Task.COLUMN_NAME_CDATE + " integer);";

	public TaskDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_TASK);
	}

	/**
	 * With DATABASE_VERSION at 1 no version change occurs, so nothing needs to run here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static SQLiteDatabase openDB() {
		SQLiteDatabase db = new TaskDB(AppUtil.ctx, AppUtil.ROOT_PATH
				+ "task_sunshine.db", null, DATABASE_VERSION)
				.getWritableDatabase();
		db.beginTransaction();
		return db;
	}

	public static class Task implements BaseColumns {
		public static final String TABLE_NAME = "task";

		public static final String COLUMN_NAME_CHOOSE = "choose";
		public static final String COLUMN_NAME_SBP = "sbp";
		public static final String COLUMN_NAME_DBP = "dbp";
		public static final String COLUMN_NAME_CDATE = "cdate";
	}

}
