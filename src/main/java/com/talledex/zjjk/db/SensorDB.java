/*
 * Defines the tables and indexes of sensor.db and opens it for callers. Nested classes hold table
 * and column names, and the static strings build the CREATE TABLE and CREATE INDEX statements from
 * them, so renaming a constant changes the SQL as well. SQLiteOpenHelper runs onCreate for a new
 * file and onUpgrade when the stored version is lower. onUpgrade replays ALTER statements whose
 * errors it drops, then picks one step by old version. openDB returns a writable database already
 * inside a transaction, which the caller must end and close.
 */
package com.talledex.zjjk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.talledex.zjjk.utils.AppUtil;

public class SensorDB extends SQLiteOpenHelper {
	/**
	 * openDB passes this to SQLiteOpenHelper; the version steps at the end of onUpgrade match only
	 * a newVersion of 18.
	 */
	private static final int DATABASE_VERSION = 18;

	/**
	 * Unlike the classes below, this does not implement BaseColumns, so its key column is "ID",
	 * not "_id".
	 */
	public static class SensorData {

		public static final String TABLE_NAME = "SENSOR_DATA";

		public static final String _ID = "ID";

		public static final String COLUMN_UPDATE_TIME = "update_time";

		public static final String COLUMN_CREATE_TIME = "CREATE_TIME";
		
		public static final String COLUMN_CREATE_TIME_REAL = "CREATE_TIME_real";
		
		public static final String COLUMN_ISUPLOAD = "isUpload";
		
		public static final String COLUMN_latitude = "latitude";
		
		public static final String COLUMN_longitude = "longitude";

		// 当天总运动量
		public static final String COLUMN_TSTEPS = "tsteps";
		
		// 能量值
		public static final String COLUMN_ENERGY = "energy";

		// 记录时间
		public static final String COLUMN_STIME = "stime";

		// 计步日期
		public static final String COLUMN_CDATE = "cdate";
		
		public static final String INDEX_SENSOR1 = "INDEX_SENSOR1";

	}

	/**
	 * onCreate uses this shape. When an insert leaves them out, isUpload starts at 0 and latitude
	 * and longitude start at the text '0'.
	 */
	private static final String SQL_CREATE_TABLE_SENSOR_DATA = "CREATE TABLE " + SensorData.TABLE_NAME + "(" + SensorData._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + SensorData.COLUMN_CREATE_TIME + " BIGINT,"
			+ SensorData.COLUMN_CREATE_TIME_REAL + " BIGINT,"
			+ SensorData.COLUMN_TSTEPS + " INTEGER," 
			+ SensorData.COLUMN_UPDATE_TIME + " bigint," 
			+ SensorData.COLUMN_ISUPLOAD + " integer default 0," 
			+ SensorData.COLUMN_latitude + " text default '0'," 
			+ SensorData.COLUMN_longitude + " text default '0'," 
			+ SensorData.COLUMN_ENERGY + " integer,"
			+ SensorData.COLUMN_STIME + " integer,"
			+ SensorData.COLUMN_CDATE + " integer);";


	/**
	 * _ID comes from BaseColumns, so the key column of sportResult is "_id".
	 */
	public static class SportResult implements BaseColumns {

		public static final String TABLE_NAME = "sportResult";
		public static final String COLUMN_NAME_ENERGY = "energy";
		public static final String COLUMN_NAME_STARS = "stars";
		public static final String COLUMN_NAME_TSTEPS = "tsteps";
		public static final String COLUMN_NAME_EFFECTSPORT_10MIN = "effectSport_10min";
		public static final String COLUMN_NAME_EFFECTNUMBERTIMES = "effectNumberTimes";
		public static final String COLUMN_NAME_MAXEFFECTTIME= "maxEffectTime";
		public static final String COLUMN_NAME_EFFECTSPORT_20MIN = "effectSport_20min";
		public static final String COLUMN_NAME_EFFECTTIMESNUM = "effectTimesSum";
		public static final String COLUMN_NAME_TOTAL_TIME = "totalTime";
		public static final String COLUMN_NAME_CDATE = "cdate";

		public static final String index_cdate = "index_cdate";
	}

	private static final String SQL_CREATE_TABLE_SPORT_RESULT = "CREATE TABLE " + SportResult.TABLE_NAME + "(" + SportResult._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + SportResult.COLUMN_NAME_ENERGY + " integer,"
			+ SportResult.COLUMN_NAME_STARS + " integer," + SportResult.COLUMN_NAME_TSTEPS + " integer,"
			+ SportResult.COLUMN_NAME_EFFECTSPORT_10MIN + " integer default 0,"
			+ SportResult.COLUMN_NAME_EFFECTNUMBERTIMES + " integer,"
			+ SportResult.COLUMN_NAME_MAXEFFECTTIME + " integer,"
			+ SportResult.COLUMN_NAME_EFFECTSPORT_20MIN + " integer,"
			+ SportResult.COLUMN_NAME_EFFECTTIMESNUM + " integer,"
			+ SportResult.COLUMN_NAME_TOTAL_TIME + " integer,"
			+ SportResult.COLUMN_NAME_CDATE + " integer);";

	public static class SportSection implements BaseColumns {
		public static String TABLE_NAME = "sportSection";
		
		
		public static final String index_sec1 = "index_sec1";
		public static final String index_sec2 = "index_sec2";

		public static final String lastSecond = "lastSecond";
		public static final String otherSportDuration = "otherSportDuration";
		public static final String otherSportStartSecond = "otherSportStartSecond";
		public static final String sportData = "sportData";
		public static final String sportDate = "sportDate";
		public static final String sportEnergy = "sportEnergy";
		public static final String sportEnergy_total = "sportEnergy_total";
		public static final String sportTime = "sportTime";
		public static final String stars = "stars";
		public static final String stars_total = "stars_total";
		public static final String validSportDuration = "validSportDuration";
		public static final String validSportDuration_max = "validSportDuration_max";
		public static final String validSportEnergy = "validSportEnergy";
		public static final String isFinish = "isFinish";
		public static final String isExcess = "isExcess";
		public static final String validCount = "validCount";//有效运动的个数
		public static final String validSportEnergy_total = "validSportEnergy_total";
		public static final String validSportStartSecond = "validSportStartSecond";
		public static final String steps_total = "steps_total";
		public static final String isDel = "isDel";// 0:未删除 1:已删除
		public static final String weight = "weight";
		
		
	}

	/**
	 * This statement has no if not exists, so it throws when sportSection is already there; in
	 * updateFrom15to16Or18 that ends the rest of the step.
	 */
	public static String SQL_CREATETABLE_SPORTSECTION = "CREATE TABLE " + SportSection.TABLE_NAME + "(" 
	+ SportSection._ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
	+ SportSection.lastSecond + " integer,"
	+ SportSection.otherSportDuration + " integer,"
	+ SportSection.otherSportStartSecond + " integer," 
	+ SportSection.sportData + " text,"
	+ SportSection.sportDate + " text,"
	+ SportSection.sportEnergy + " integer," 
	+ SportSection.sportEnergy_total + " integer,"
	+ SportSection.sportTime + " text," 
	+ SportSection.stars + " float," 
	+ SportSection.stars_total + " float,"
	+ SportSection.validSportDuration + " integer,"
	+ SportSection.validSportDuration_max + " integer,"
	+ SportSection.validSportEnergy + " integer,"
	+ SportSection.isFinish + " integer default 0,"
	+ SportSection.isExcess + " integer default 0,"
	+ SportSection.validCount + " integer default 0,"
	+ SportSection.validSportEnergy_total + " integer,"
	+ SportSection.steps_total + " integer,"
	+ SportSection.isDel + " integer,"
	+ SportSection.weight + " float,"
	+ SportSection.validSportStartSecond + " integer"
	+ ");";
	
	/**
	 * Both indexes lead with sportDate and add a start second. if not exists lets onCreate and
	 * updateFrom15to16Or18 run them again without error.
	 */
	public static String SQL_CREATEINDEX_SPORTSECTION1 ="CREATE INDEX if not exists "+SportSection.index_sec1+" on "+SportSection.TABLE_NAME+"("+SportSection.sportDate+" ,"+SportSection.otherSportStartSecond+" )";
	public static String SQL_CREATEINDEX_SPORTSECTION2 ="CREATE INDEX if not exists "+SportSection.index_sec2+" on "+SportSection.TABLE_NAME+"("+SportSection.sportDate+" ,"+SportSection.validSportStartSecond+" )";
		
	public static class SportShow implements BaseColumns {
		public static String TABLE_NAME = "sportShow";
		public static final String sportDate = "sportDate";
		public static final String type = "type";//运动类型
		public static final String text = "text";
		public static final String latitude = "latitude";//纬度
		public static final String longitude = "longitude";//经度
		public static final String steps = "steps";
		public static final String stime = "stime";// 开始时间秒
		public static final String validStartTime = "validStartTime";// 有效开始时间秒
		public static final String endTime = "endTime";// 结束时间秒
		public static final String isRead = "isRead";// 是否已读  0未读  1已读
		public static final String hasStar = "hasStar";
		public static String index_1 = "index_1";
		public static String index_2 = "index_2";
	}

	/**
	 * This statement carries if not exists and already has endTime and validStartTime. A table it
	 * creates needs none of the column additions that onUpgrade makes for versions 16 and 17.
	 */
	public static String SQL_CREATETABLE_SPORTSHOW = "CREATE TABLE if not exists " + SportShow.TABLE_NAME + "("
	+ SportShow._ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
	+ SportShow.sportDate + " text,"
	+ SportShow.text + " text,"
	+ SportShow.steps + " integer,"
	+ SportShow.stime + " integer,"
	+ SportShow.validStartTime + " integer default 0,"
	+ SportShow.endTime + " integer,"
	+ SportShow.isRead + " integer default 0,"
	+ SportShow.hasStar + " integer default 0,"
	+ SportShow.latitude + " text default '0',"
	+ SportShow.longitude + " text default '0',"
	+ SportShow.type + " integer"
	+ ")";
	
	public static String SQL_CREATEINDEX_SPORTSHOW = "CREATE INDEX if not exists "+SportShow.index_1+" on "+SportShow.TABLE_NAME+"("+SportShow.sportDate+" ,"+SportShow.stime+" )";
	public static String SQL_CREATEINDEX_SPORTSHOW2 = "CREATE INDEX if not exists "+SportShow.index_2+" on "+SportShow.TABLE_NAME+"("+SportShow.sportDate+" ,"+SportShow.steps+" )";
	
	/**
	 * This index covers SENSOR_DATA on (cdate, stime).
	 */
	private static String SQL_CREATEINDEX_SENSORDATA = "CREATE INDEX if not exists "+SensorData.INDEX_SENSOR1+" on "+SensorData.TABLE_NAME+"("+SensorData.COLUMN_CDATE+" ,"+SensorData.COLUMN_STIME+" )";
	
	private static String SQL_CREATEINDEX_sportRestul_cdate = "CREATE INDEX if not exists "+SportResult.index_cdate+" on "+SportResult.TABLE_NAME+"("+SportResult.COLUMN_NAME_CDATE+" )";

	public SensorDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table is created before the indexes that name it; an index on a missing table would
		// fail.
		db.execSQL(SQL_CREATE_TABLE_SENSOR_DATA);
		db.execSQL(SQL_CREATE_TABLE_SPORT_RESULT);
		
		db.execSQL(SQL_CREATETABLE_SPORTSECTION);
		
		// 目标运动
		createTargetStar(db);
		// 周引导
		createWeekGuide(db);
		
		db.execSQL(SQL_CREATEINDEX_sportRestul_cdate);
		
		db.execSQL(SQL_CREATETABLE_SPORTSHOW);
		db.execSQL(SQL_CREATEINDEX_SPORTSHOW);
		db.execSQL(SQL_CREATEINDEX_SPORTSHOW2);
		db.execSQL(SQL_CREATEINDEX_SPORTSECTION1);
		db.execSQL(SQL_CREATEINDEX_SPORTSECTION2);
		// This repeats the sportShow index statement run above; if not exists makes the second run
		// a no-op.
		db.execSQL(SQL_CREATEINDEX_SPORTSHOW);
		db.execSQL(SQL_CREATEINDEX_SENSORDATA);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 7 && newVersion == 9) {
			db.execSQL("drop table SENSOR_DATA");
			db.execSQL(SQL_CREATE_TABLE_SENSOR_DATA);
			db.execSQL(SQL_CREATE_TABLE_SPORT_RESULT);
		}
		// These ALTERs run whatever the versions are. The SQLException that SQLite raises for a
		// column that already exists, or for a missing table, is dropped so the upgrade goes on.
		// For example, a database at 17 meets duplicate-column errors here and still reaches its
		// own step.
		try {
			db.execSQL("alter table sportResult add totalTime integer");
		} catch (SQLException e) {
		}
		try{db.execSQL("alter table sportResult add totalTime integer");}catch(SQLException e){}
		// createTargetStar has no if not exists, so it throws when targetstartable is already
		// present, and that is ignored.
		try{createTargetStar(db);}catch(Exception e){}
		try{db.execSQL("alter table sportResult add maxEffectTime integer default 0");}catch(SQLException e){}
		try { db.execSQL("alter table guide add achvDays integer default 0");} catch (SQLException e) {}
		try { db.execSQL("alter table SENSOR_DATA add CREATE_TIME_real bigint ");} catch (SQLException e) {}
		
		// From 15 or lower, the whole step runs under one catch. The first failing statement skips
		// everything after it, the error is only printed, and the open still succeeds.
		if(oldVersion <= 15&&newVersion == 18){
			try {
				updateFrom15to16Or18(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(oldVersion == 16 && newVersion == 18){
			db.execSQL("alter table "+SportShow.TABLE_NAME+" add endTime integer default 0");
			db.execSQL("update "+SportShow.TABLE_NAME+" set endTime = stime where 1 = 1");
			db.execSQL("alter table "+SportShow.TABLE_NAME+" add validStartTime integer default 0");
			db.execSQL("update "+SportShow.TABLE_NAME+" set validStartTime = stime where 1 = 1");
		} else if (oldVersion == 17 && newVersion == 18) {
			db.execSQL("alter table "+SportShow.TABLE_NAME+" add validStartTime integer default 0");
			db.execSQL("update "+SportShow.TABLE_NAME+" set validStartTime = stime where 1 = 1");
		}
		
	}

	/**
	 * The two ALTERs run first. If latitude already exists, the first one throws and none of the
	 * tables or indexes below is made.
	 */
	private void updateFrom15to16Or18(SQLiteDatabase db) {

		db.execSQL("alter table SENSOR_DATA add latitude text default '0'");
		db.execSQL("alter table SENSOR_DATA add longitude text default '0'");
		
		db.execSQL(SQL_CREATETABLE_SPORTSECTION);
		db.execSQL(SQL_CREATETABLE_SPORTSHOW);
		db.execSQL(SQL_CREATEINDEX_SPORTSHOW);
		db.execSQL(SQL_CREATEINDEX_SPORTSHOW2);
		db.execSQL(SQL_CREATEINDEX_SPORTSECTION1);
		db.execSQL(SQL_CREATEINDEX_SPORTSECTION2);
		db.execSQL(SQL_CREATEINDEX_SPORTSHOW);
		db.execSQL(SQL_CREATEINDEX_SENSORDATA);
		db.execSQL(SQL_CREATEINDEX_sportRestul_cdate);
	}

	/**
	 * 建一个目标运动表
	 */
	private void createTargetStar(SQLiteDatabase db) {

		// SQLite has no type named long, so by its affinity rules begindate and enddate get
		// NUMERIC affinity.
		String sql = "create table targetstartable(id integer primary key autoincrement,begindate long, targetstar integer,enddate long);";
		db.execSQL(sql);
	}

	/**
	 * 建一个周指导表
	 */
	private void createWeekGuide(SQLiteDatabase db) {
		// A guide table made here already has achvDays, so the achvDays ALTER in onUpgrade fails
		// on it and is ignored.
		String sql = "create table guide(id integer primary key autoincrement," +
				"date long," +
				"guide text," +
				"type integer," +
				"achvDays integer default 0);";
		db.execSQL(sql);
	}
	
	/**
	 * 判断 某列名是否已经建好
	 * @param db
	 * @param strColumn
	 * @return
	 */
	public boolean checkColumnAlreadyExist(SQLiteDatabase db,String strColumn) { 
		// A column name cannot be a parameter: the names come from an empty result instead. Any
		// exception gives false.
		boolean result = false;
	    try { 
	        Cursor cursor = null;
	        String countColumnSQL = "select * from SENSOR_DATA limit 0";
	        cursor = db.rawQuery( countColumnSQL, null);
	        // getColumnIndex gives -1 for an absent name. On a table built by onCreate, "latitude"
	        // gives an index of 0 or more, so the result is true.
	        result = cursor.getColumnIndex(strColumn) != -1;
	        cursor.close();
	    } catch (Exception e) { 
	        e.printStackTrace(); 
	        result = false; 
	    } 
	    return result; 
	}

	/**
	 * Each call builds a new helper, and version 18 triggers onCreate or onUpgrade on the first
	 * open. Because of beginTransaction, writes stay only if the caller marks the transaction
	 * successful before ending it.
	 */
	public static SQLiteDatabase openDB() {
		SQLiteDatabase db = new SensorDB(AppUtil.ctx, AppUtil.ROOT_PATH + "sensor.db", null, DATABASE_VERSION)
				.getWritableDatabase();
		db.beginTransaction();
		return db;
	}
}
