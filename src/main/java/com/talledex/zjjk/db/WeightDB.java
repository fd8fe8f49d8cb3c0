/*
 * Defines the SQLite schema for weight tracking and its migrations through SQLiteOpenHelper.
 * openDB opens the file at version 4, which makes the helper run onCreate on a new file or
 * onUpgrade on an older one. It then returns the connection with a transaction already begun, so
 * each caller must mark that transaction successful and end it, or its writes are rolled back.
 */
package com.talledex.zjjk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talledex.zjjk.utils.AppUtil;

/**
 * 建表
 */
public class WeightDB extends SQLiteOpenHelper {
	/**
	 * Database file name, which openDB prefixes with AppUtil.ROOT_PATH.
	 */
	public static final String tag = "weight.db";

	public WeightDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Creates the seven tables of a fresh version-4 database. sportadvice already has maxtimes
	 * here, so the alter in onUpgrade is needed only for older files.
	 */
	public void onCreate(SQLiteDatabase db) {
		// 问题表
		StringBuilder strBud = new StringBuilder();
		strBud.append("CREATE TABLE weightQuestion(");
		strBud.append("id int ,");
		strBud.append("question_title varchar2(100),");
		strBud.append("choice_type char(1) default 1,");
		strBud.append("answer  varchar2(10));");
		db.execSQL(strBud.toString());

		// 答案表
		db
				.execSQL("create table weightanswer("
						+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "question_id int references weightQuestion(id),"
						+ "oTitle varchar2(30)," + "oValue varchar2(10) not null" +
						");");

		// 达标
		db
				.execSQL("create table loseWeight("
						+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "sdate varchar2(10)," + "edate varchar2(10),"
						+ "sweight double," + "eweight double," +
						"msg varchar2(100)" + ");");
		// 饮食建议表
		db
				.execSQL("create table eatadvice("
						+ "Id integer primary key autoincrement,"
						+ "begindate  varchar2(10)," + "intake  integer ,"
						+ "energy  integer ," + "foodname varchar2(20),"
						+ "foodweight double ," + "mealtimes varchar2(10),"
						+ "msg varchar2(50)," + "balance integer,"
						+ "picno integer);");
		// 运动建议表
		db
				.execSQL("create table sportadvice("
						+ "Id integer primary key autoincrement,"
						+ "activity integer ," + "begindate  varchar2(10),"
						+ "energy   integer ," + "stars  integer ,"
						+ "sporttime integer ," + "times integer ,"
						+ "msg varchar2(50)," + "excess integer,"
						+ "maxtimes integer default 2" + ");");
		// 体重表
		db
				.execSQL("create table weighttable("
						+ "Id integer primary key autoincrement,"
						+ "weight double ," + "mdate varchar2(10),"
						+ "sdate varchar2(10)," + "tag varchar2(2)" + ");");

		/** 习惯提示表 */
		db.execSQL("create table habitHint(" + "Id integer primary key autoincrement,"
				+ "title varchar2(50)," + "url varchar2(50) ,"
				+ "sendDate varchar2(10) " + ");");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs for an upgrade from exactly 1 to 3 or later.
		if (oldVersion == 1 && newVersion >= 3) {
			// Both updates commit together or not at all, because endTransaction rolls back unless
			// setTransactionSuccessful has run.
			db.beginTransaction();
			// 修改一些记录

			ContentValues value = new ContentValues();
			value.put("oValue", "0");
			db.update("weightanswer", value, " oTitle = '\u5426' and question_id = '1' ",
					null);

			// 针对第一个问题
			ContentValues value1 = new ContentValues();
			value1.put("answer", "0");
			db.update("weightQuestion", value1, " answer = '2' and id = '1'",
					null);

			db.setTransactionSuccessful();
			db.endTransaction();
		}

		// Runs for an upgrade from exactly 2 to 3 or later.
		if (oldVersion == 2 && newVersion >= 3) {
			// 修改一些记录

			db.beginTransaction();
			ContentValues value = new ContentValues();
			value.put("oValue", "2");
			db.update("weightanswer", value, " oTitle = '\u5426' and question_id > '1' ",
					null);

			ContentValues value1 = new ContentValues();
			value1.put("answer", "2");
			db.update("weightQuestion", value1, " answer = '0' and id >= '5'",
					null);

			db.setTransactionSuccessful();
			db.endTransaction();
		}

		// The upgrade blocks can add up. From 1 to 4, the first block and this alter both run;
		// from 2 to 4, the second block and this alter run; from 3 to 4, only this alter runs.
		if (oldVersion <= 3 && newVersion == 4) {
			db.execSQL("alter table sportadvice add maxtimes integer default 2");
		}
	}

	public static SQLiteDatabase openDB(Context context) {
		WeightDB hander = new WeightDB(context, AppUtil.ROOT_PATH + tag, null,
				4);
		SQLiteDatabase db = hander.getWritableDatabase();
		// The transaction is left open for the caller, as in the sequence openDB, inserts,
		// setTransactionSuccessful, endTransaction.
		db.beginTransaction();
		return db;
	}

}
