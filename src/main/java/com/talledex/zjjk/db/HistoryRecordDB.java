/*
 * Creates the exercise_history table in history.db and opens it; openDB builds a new helper on
 * every call, opens for writing and begins a transaction that the caller must end. At version 1,
 * onUpgrade does nothing.
 */
package com.talledex.zjjk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talledex.zjjk.utils.AppUtil;

public class HistoryRecordDB extends SQLiteOpenHelper {

	public HistoryRecordDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Stores one row per recorded day, with the month as text and the day as an integer.
	 */
	private static final String HISTORY_SQL_CREATE_TABLE = 
					"create table exercise_history"
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "month text, "
					+ "day integer);"
					;

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(HISTORY_SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	private static final int DATABASE_VERSION = 1;

	public static SQLiteDatabase openDB() {

		SQLiteOpenHelper helper = new HistoryRecordDB(AppUtil.ctx,
				AppUtil.ROOT_PATH + "history.db", null, DATABASE_VERSION);
		SQLiteDatabase writableDatabase = helper.getWritableDatabase();
		writableDatabase.beginTransaction();

		return writableDatabase;
	}

}
