/*
 * Owns the schema of the feedback database, a single FEEDBACK table created at version 1 with no
 * upgrade steps, and opens it for FeedBackDAO.
 */
package com.talledex.zjjk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talledex.zjjk.utils.AppUtil;

public class FeedBackDB extends SQLiteOpenHelper {

	public FeedBackDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE FEEDBACK("
				+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "create_time BIGINT,Q_ID INTEGER,"
				+ "Q_TYPE CHAR(1) DEFAULT '1',OPTION TEXT);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static SQLiteDatabase openDB() {
		String fileName = "feedback.db";
		FeedBackDB dbhelper = new FeedBackDB(AppUtil.ctx, AppUtil.ROOT_PATH
				+ fileName, null, 1);
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// The transaction is left open for the caller to end.
		db.beginTransaction();
		return db;
	}

}
