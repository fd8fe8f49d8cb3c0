/*
 * Defines the actionCode table that ActionCodeDAO works on. openDB builds a new helper at schema
 * version 1 on each call and returns a writable database with a transaction already begun, which
 * the caller is left to end.
 */
package com.talledex.zjjk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talledex.zjjk.utils.AppUtil;

/**
 * actionCode本地数据库管理类
 */
public class ActionCodeDB extends SQLiteOpenHelper {

	public static final String tag = "actionCode.db";

	public ActionCodeDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite does not enforce the length in varchar2(30). state defaults to 0, so rows
		// inserted without it count as unclaimed.
		db.execSQL("create table actionCode(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "action varchar2(30),"
				+ "time TEXT,"
				+ "state INTEGER default 0 "
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// 打开数据库并开启事务
	public static SQLiteDatabase openDB(Context ctx) {
		SQLiteDatabase db = new ActionCodeDB(ctx, AppUtil.ROOT_PATH + tag,
				null, 1).getWritableDatabase();
		db.beginTransaction();
		return db;
	}
}
