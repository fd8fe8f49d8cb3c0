package com.talledex.zjjk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talledex.zjjk.utils.AppUtil;

/**
 * Helper for log.db under AppUtil.ROOT_PATH, opened at schema version 2.
 */
public class LogDB extends SQLiteOpenHelper {

	public LogDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE log(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "LOG_TYPE CHAR(3),LOG_TEXT TEXT,create_time"
				+ " BIGINT,status CHAR(1)" + "DEFAULT '0');";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only the 1 to 2 step is handled. The table is rebuilt through the copy log_1 so that
		// LOG_TYPE becomes CHAR(3). A failed step fails the open, so the whole upgrade is rolled
		// back and version 1 is kept for the next open.
		if (oldVersion == 1 && newVersion == 2) {
			try {
				db.execSQL("CREATE TABLE log_1" + "("		+ 
						"id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"LOG_TYPE CHAR(1)," + 
						"LOG_TEXT TEXT," + 
						"create_time BIGINT," 		+ 
						"status CHAR(1)" + "DEFAULT '0');");
				
				// "select *" depends on log and log_1 having the same five columns in the same
				// order.
				db.execSQL("insert into log_1 select * from log;");
				db.execSQL("drop table log;");
				db.execSQL("CREATE TABLE log(id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "LOG_TYPE CHAR(3),LOG_TEXT TEXT,create_time"
						+ " BIGINT,status CHAR(1)" + "DEFAULT '0');");
				db.execSQL("insert into log select * from log_1;");
	            db.execSQL("drop table log_1;");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static SQLiteDatabase openDB() {
		SQLiteDatabase db = new LogDB(AppUtil.ctx, AppUtil.ROOT_PATH + "log.db", null, 2)
				.getWritableDatabase();
		// Every caller gets the database already inside a transaction and has to end it.
		db.beginTransaction();
		return db;
	}
}
