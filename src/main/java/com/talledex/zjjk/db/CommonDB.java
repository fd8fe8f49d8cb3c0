/*
 * Defines the schema of the shared common database and opens it for the DAOs. onCreate builds the
 * remind, alarm, pass, delete-record and score tables on a fresh install. onUpgrade adds only the
 * tables that older versions lacked and rebuilds score at version 6. openDB opens the file at
 * schema version 6 and returns a writable database already inside a transaction, which the caller
 * must end and close.
 */
package com.talledex.zjjk.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.talledex.zjjk.cmd.impl.Cmd13;
import com.talledex.zjjk.utils.AppUtil;

public class CommonDB extends SQLiteOpenHelper{
	
	public static final String tag = "common.db";
	
	 
	public CommonDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE clause makes any insert whose type, content and fphone match an existing row
		// fail.
		String sql = "create table remind(id integer primary key autoincrement,type integer,content text,ringURI text,fromName text,toName text,fphone text,time text,repeat text,status integer,UNIQUE (type,content,fphone));";
		db.execSQL(sql);
		sql = "create table alarm(id INTEGER primary key autoincrement,alarmId integer references alarm(id),day integer,hour integer,minute integer,wait integer);";
		db.execSQL(sql);
		sql = "create table pass(id INTEGER primary key autoincrement,password text);";
		db.execSQL(sql);
		db.execSQL(DB_delete_record.SQL_CREATE_ENTRIES);
		createScoreTable(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int ov, int nv) {
		// The steps of versions 4 and 6 run for every older install that reaches them; each step
		// catches its SQLException so an existing table does not stop the upgrade.
		if (ov < 4 && nv >= 4) {
			try {
				db.execSQL(DB_delete_record.SQL_CREATE_ENTRIES);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			try {
				String sql = "create table pass(id INTEGER primary key autoincrement,password text);";
				db.execSQL(sql);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		
		if(ov < 6 && nv >= 6) {
			try {
				db.execSQL("drop table " + "score");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// Rebuilding gives the new table its single zero row before Cmd13.execute runs; the
			// drop above is wrapped so that a missing table does not stop the rebuild.
			createScoreTable(db);
			Cmd13.execute(null);
		}
		
	}
	
	//创建积分表
	private void createScoreTable(SQLiteDatabase db) {
		// Exactly one row is inserted: CommonDao.getScore reads only the first row and saveScore
		// updates every row, so both depend on there being just one.
		String sql = "create table score(id INTEGER primary key autoincrement,totalScore integer,todayScore integer,preScore integer);";
		db.execSQL(sql);
		
		sql = "insert into score(totalScore,todayScore,preScore) values(0,0,0)";
		db.execSQL(sql);
		
	}
	
	public static android.database.sqlite.SQLiteDatabase openDB(){
		// A new helper is built on every call; the version number 6 here is what triggers
		// onUpgrade for databases made at older versions.
		CommonDB db = new CommonDB(AppUtil.ctx,AppUtil.ROOT_PATH + tag,null,6);
		SQLiteDatabase sd = db.getWritableDatabase();
		// The transaction is still open on return, so each caller has to end it; the CommonDao
		// methods pass the database to AppUtil.closeDB.
		sd.beginTransaction();
		return sd;
		
	}
	

	public static abstract class DB_delete_record implements BaseColumns{
		/**
		 * Names are padded with spaces so they can be joined straight onto SQL text; in SQL_QUERY,
		 * for example, TABLE_NAME meets "WHERE " without a separator.
		 */
		public static final String TABLE_NAME = " db_delete_record ";
		public static final String COLUMN_NAME_AppVersion = " appVersion ";
		public static final String COLUMN_NAME_DB_NAME = " dbName ";
		public static final String COLUMN_NAME_isDel = " isDel ";
		public static final String SQL_QUERY = "SELECT COUNT(*) FROM " + TABLE_NAME +"WHERE "+COLUMN_NAME_AppVersion+"=?"+" AND "+COLUMN_NAME_DB_NAME+"=?";
		private static final String TEXT_TYPE = " TEXT";
	    private static final String INTEGER_TYPE = " INTEGER";
	    private static final String COMMA_SEP = ",";
	    private static final String SQL_CREATE_ENTRIES =
	        "CREATE TABLE " + TABLE_NAME + " (" +
	        DB_delete_record._ID + " INTEGER PRIMARY KEY," +
	        DB_delete_record.COLUMN_NAME_AppVersion + TEXT_TYPE + COMMA_SEP +
	        DB_delete_record.COLUMN_NAME_DB_NAME + TEXT_TYPE + COMMA_SEP +
	        DB_delete_record.COLUMN_NAME_isDel + INTEGER_TYPE + 
	        " )";

	}
}
