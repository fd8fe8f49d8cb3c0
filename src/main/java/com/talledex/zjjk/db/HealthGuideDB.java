/*
 * Defines the GUIDE table in guide.db and hands out connections to it. openDB builds a new helper
 * on every call from AppUtil.ctx and AppUtil.ROOT_PATH, opens the database for writing and begins
 * a transaction before returning, so each caller must end that transaction and close the
 * connection. onUpgrade brings older files up to version 5.
 */
package com.talledex.zjjk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talledex.zjjk.utils.AppUtil;

/**
 * 健康管家 数据库表
 */
public class HealthGuideDB extends SQLiteOpenHelper {

	public HealthGuideDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Fresh installs get every column at once; the isRead, time and isCollect definitions here
	 * match what onUpgrade adds to older tables.
	 */
	private static final String SQL_CREATE_TABLE = "CREATE TABLE GUIDE("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + "GUIDE_TYPE integer,"
			+ "GUIDE_TEXT TEXT," + "create_time BIGINT,"
			+ "status CHAR(1)DEFAULT '0',"
			+ "topTime bigint default 0,"
			+ "favorites integer default 0,"
			+ "title TEXT default '',"
			+ "typeString text default '',"
			+ "isRead integer default 0,"
			+ "time varchar(8),"
			+ "isCollect integer default 0);";
			

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		// Only upgrades to 5 do anything. A version-1 database is dropped and rebuilt with every
		// column, so its rows are lost and nothing is added after.
		if(oldv == 1 && newv == 5){
			db.execSQL("drop table guide;");
			db.execSQL(SQL_CREATE_TABLE);
			return;
		}

		// The checks are cumulative: from version 2 all three columns are added, from version 4
		// only isCollect.
		if (oldv <= 2 && newv == 5) {
			db.execSQL("alter table guide add isRead integer default 0");
		}
		if (oldv <= 3 && newv == 5) {
			db.execSQL("alter table guide add time varchar(8)");
		}
		if (oldv <= 4 && newv == 5) {
			db.execSQL("alter table guide add isCollect integer default 0");
		}
	}

	public static final int DATABASE_VERSION = 5;

	public static SQLiteDatabase openDB() {

		SQLiteOpenHelper helper = new HealthGuideDB(AppUtil.ctx,
				AppUtil.ROOT_PATH + "guide.db", null, DATABASE_VERSION);
		SQLiteDatabase writableDatabase = helper.getWritableDatabase();
		// The connection is returned already inside a transaction.
		writableDatabase.beginTransaction();

		return writableDatabase;
	}

}
