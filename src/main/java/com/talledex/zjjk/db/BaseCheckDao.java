/*
 * Stores and reads blood-sugar readings and weight, HbA1c and blood-pressure records in a local
 * SQLite database opened through BaseCheckDB. The two save methods insert or update: a count query
 * on the record's key (date plus time for blood sugar, date plus isWeight for the other table)
 * decides which, and it runs on the same open database as the write that follows. Query methods
 * open the database, map cursor rows into value objects, and close cursor and database in finally.
 * When no row matches they return null rather than an empty list. Exceptions are printed and
 * swallowed, so callers see null, false or an unchanged table instead of an error.
 */
package com.talledex.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.vo.BloodSugar;
import com.talledex.zjjk.vo.WeightAndHbalc;

import java.util.ArrayList;
import java.util.List;

public class BaseCheckDao {
	/**
	 * The only instance, created lazily by getInstance; with the private constructor,
	 * synchronized(this) and synchronized(bloodSugerDao) in the methods below lock the same
	 * monitor.
	 */
	private static BaseCheckDao bloodSugerDao;
	
	private BaseCheckDao(){}
	
	public static BaseCheckDao getInstance(){
		if(bloodSugerDao == null){
			bloodSugerDao = new BaseCheckDao();
		}
		return bloodSugerDao;
	}
	
	/*
	 * 保存血糖信息
	 */
	public void saveBloodSugar(BloodSugar bloodSuger) {
		// Holding the lock across the existence check and the write keeps another save through
		// this DAO from slipping in between them.
		synchronized (this) {
			SQLiteDatabase db = null;
			try {
				db = BaseCheckDB.openDB();
				ContentValues values = new ContentValues();
				values.put("mark", bloodSuger.mark);
				values.put("bValue", bloodSuger.bValue);
				values.put("mdate", bloodSuger.mDate);
				values.put("mtime", bloodSuger.mTime);
				
				// Date plus time is the key, so saving a second reading with the same mdate and
				// mtime overwrites the first rather than adding a row.
				if(!hasBloodSugar(bloodSuger, db)){
					db.insert("bloodSugar", null, values);
				}else{
					String[] whereArgs = new String[]{bloodSuger.mDate,bloodSuger.mTime};
					// The key columns are dropped from the values so the update changes only mark
					// and bValue of the matched row.
					values.remove("mdate");
					values.remove("mtime");
					db.update("bloodSugar", values, "mdate = ? and mtime = ?", whereArgs);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally {
				AppUtil.closeDB(null, db);
			}
		}
	}
	
	/*
	 * 判断血糖值是否异常偏高：只有一条记录时与15比较，否则与平均值的两倍比较
	 */
	public boolean getSugarAvg(int mark,double mValue){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean returnValue = false;
		try {
			db = BaseCheckDB.openDB();
			// Every stored reading with the same mark is averaged, including the one being checked
			// if it was saved before this call.
			String sql = "select bValue from bloodSugar where mark = ?";
			String[] selectionArgs = new String[]{mark+""};
			cursor = db.rawQuery(sql, selectionArgs);
			double allValue = 0.0;
			while(cursor.moveToNext()){
				double value = cursor.getDouble(0);
				allValue+=value;
			}
			int count = cursor.getCount();
			// Double division, so with no rows the average is NaN rather than an exception; 2*NaN
			// < mValue is false and the method returns false. Example: stored values 5 and 7 give
			// avg 6, so mValue 13 exceeds 12 and returns true, while 12 returns false.
			double avg = allValue/count;
			
			// With a single row the average would just be that value, so a fixed limit of 15 is
			// used instead.
			if(count ==1){
				if(mValue>15){
					returnValue =  true;
				}
			}else{
				if(2*avg<mValue){
					returnValue = true;
				}
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AppUtil.closeDB(cursor, db);
		}
		return returnValue;
	}
	
	/*
	 * 判断此已录入的血糖信息
	 */
	private boolean hasBloodSugar(BloodSugar bloodSuger,SQLiteDatabase db){
		// Only the cursor is handed to closeDB; the database belongs to the caller, which still
		// needs it for the insert or update. On any error count stays 0, so the caller inserts.
		Cursor cursor = null;
		int count = 0;
		try {
			String[] selectionArgs = new String[]{bloodSuger.mDate,bloodSuger.mTime};
			String sql = "select count(*) from bloodSugar where mdate = ? and  mtime = ?";
			cursor = db.rawQuery(sql, selectionArgs);
			if(cursor.moveToFirst()){
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AppUtil.closeDB(cursor, null);
		}
		return count>0?true:false;
	}
	
	/*
	 * 获取某段时期之内的血糖
	 */
	public List<BloodSugar> getBloodSugarListForInterval(int type, String eDate, String sDate) {
		synchronized (bloodSugerDao) {
			List<BloodSugar> list = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			String sql = null;
			String[] selectionArgs = new String[]{eDate,sDate};
			try {
				db = BaseCheckDB.openDB();
				// eDate is the inclusive upper bound and sDate the lower bound; type 0 includes
				// sDate, types 1 to 3 exclude it. Each type filters on a different set of mark
				// values. Any other type leaves sql null.
				switch (type) {
				case 0:
					sql = "select id,mark,bValue,mdate,mtime from bloodsugar where mdate <= ? and  mdate >= ?";
					break;
				case 1://空腹
					sql = "select id,mark,bValue,mdate,mtime from bloodsugar where mark = 1 and mdate <= ? and  mdate > ?";
					break;
				case 2://餐后
					sql = "select id,mark,bValue,mdate,mtime from bloodsugar where mark in (3,5) and mdate <= ? and  mdate > ?";
					break;
				case 3://随机6 凌晨4 加餐2
					sql = "select id,mark,bValue,mdate,mtime from bloodsugar where mark in (2,4,6) and mdate <= ? and  mdate > ?";
					break;
				}
				cursor = db.rawQuery(sql, selectionArgs);
				if (cursor.moveToFirst()) {
					list = new ArrayList<BloodSugar>();
					do {
						// setBSDate reads by column position, so each select here must keep the
						// order id, mark, bValue, mdate, mtime.
						list.add(setBSDate(cursor));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AppUtil.closeDB(cursor, db);
			}
			return list;
		}
	}
	
	/*
	 * 获取最近一次的血糖录入日期
	 */
	public String getLastBloodSugarDate(){
		synchronized (bloodSugerDao) {
			String strDate = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = BaseCheckDB.openDB();
				// An aggregate without GROUP BY always yields one row, so moveToFirst succeeds
				// even when the table is empty.
				String sql = "select max(mdate) from bloodsugar";
				cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					// The date is read through getInt, so it comes back as the digits of an
					// integer, not the stored text.
					strDate = cursor.getInt(0) + "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AppUtil.closeDB(cursor, db);
			}
			return strDate;
		}
	}
	
	/*
	 * 获取最近一次保存体重血黄了日期
	 */
	public String getLastWeightDate(int isWeight){
		synchronized (bloodSugerDao) {
			String strDate = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = BaseCheckDB.openDB();
				String sql = "select max(mdate) from weightAndHbalc where isWeight = ?";
				cursor = db.rawQuery(sql, new String[]{isWeight+""});
				if (cursor.moveToFirst()) {
					// The max query returns a single row, so this loop runs once and strDate holds
					// that value.
					do {
						strDate = cursor.getInt(0) + "";
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AppUtil.closeDB(cursor, db);
			}
			return strDate;
		}
	}
	
	/*
	 * 获取某段时期之内的体重或血黄了集合
	 */
	public List<WeightAndHbalc> getWeightListForInterval(int type, String eDate, String sDate){
		synchronized (bloodSugerDao) {
			List<WeightAndHbalc> list = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			String sql = null;
			String[] selectionArgs = new String[]{eDate,sDate};
			try {
				db = BaseCheckDB.openDB();
				switch (type) {
				case 4://血黄了
					// Type 4 keeps rows on sDate itself, while type 5 excludes them; other types
					// leave sql null.
					sql = "select mdate,hbalc,weight from weightAndHbalc where isWeight = 2 and  mdate <= ? and  mdate >= ?";
					break;
				case 5://体重
					sql = "select mdate,hbalc,weight from weightAndHbalc where isWeight = 1 and mdate <= ? and  mdate > ?";
					break;
				}
				cursor = db.rawQuery(sql, selectionArgs);
				if (cursor.moveToFirst()) {
					list = new ArrayList<WeightAndHbalc>();
					WeightAndHbalc w = null;
					do {
						w = new WeightAndHbalc();
						// Each row's hbalc and weight are both read, but only one of them is
						// written by saveWeightAndHbalc for a given isWeight.
						w.mdate = cursor.getString(0);
						w.hbalc = cursor.getDouble(1);
						w.weight = cursor.getDouble(2);
						list.add(w);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AppUtil.closeDB(cursor, db);
			}
			return list;
		}
	}
	
	
	/*
	 * 根据当天日期获取血糖信息
	 */
	public List<BloodSugar> getBloodSugarForOndDay(String date) {
		synchronized (this) {
			List<BloodSugar> list = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = BaseCheckDB.openDB();
				// Same day's readings ordered by mark; getBloodSugarForOneDay below differs only
				// in ordering by value, highest first.
				String sql = "select id,mark,bValue,mdate,mtime from bloodsugar where mdate = ? order by mark";
				cursor = db.rawQuery(sql, new String[] { date });
				if (cursor.moveToFirst()) {
					list = new ArrayList<BloodSugar>();
					do {
						list.add(setBSDate(cursor));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AppUtil.closeDB(cursor, db);
			}
			return list;
		}
	}
	
	/*
	 * 根据当天日期获取血糖信息
	 */
	public List<BloodSugar> getBloodSugarForOneDay(String date) {
		synchronized (this) {
			List<BloodSugar> list = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = BaseCheckDB.openDB();
				String sql = "select id,mark,bValue,mdate,mtime from bloodsugar where mdate = ? order by bValue desc";
				cursor = db.rawQuery(sql, new String[] { date });
				if (cursor.moveToFirst()) {
					list = new ArrayList<BloodSugar>();
					do {
						list.add(setBSDate(cursor));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AppUtil.closeDB(cursor, db);
			}
			return list;
		}
	}
	
	/*
	 * 根据当天日期获取血黄了信息
	 */
	public WeightAndHbalc getHbalcForOndDay(String date) {
		synchronized (this) {
			WeightAndHbalc vo = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = BaseCheckDB.openDB();
				String sql = "select hbalc,mdate,isWeight from weightAndHbalc where isWeight = 2 and mdate = ?";
				cursor = db.rawQuery(sql, new String[]{date});
				// Only the first row is read; saveWeightAndHbalc keeps one row per date and
				// isWeight, so at most one is expected.
				if (cursor.moveToFirst()) {
					vo = new WeightAndHbalc();
					vo.hbalc = cursor.getDouble(0);
					vo.mdate = cursor.getString(1);
					vo.isWeight = cursor.getInt(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AppUtil.closeDB(cursor, db);
			}
			return vo;
		}
	}
	
	/*
	 * 根据当天日期获取体重信息
	 */
	public WeightAndHbalc getWeightForOndDay(String date) {
		synchronized (this) {
			WeightAndHbalc vo = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = BaseCheckDB.openDB();
				String sql = "select weight,mdate,isWeight from weightAndHbalc where isWeight = 1 and mdate = ?";
				cursor = db.rawQuery(sql, new String[]{date});
				if (cursor.moveToFirst()) {
					 vo = new WeightAndHbalc();
					 vo.weight = cursor.getDouble(0);
					 vo.mdate = cursor.getString(1);
					 vo.isWeight = cursor.getInt(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AppUtil.closeDB(cursor, db);
			}
			return vo;
		}
	}
	
	/*
	 * 根据当天日期获取血压
	 */
	public WeightAndHbalc getBloodPressForOndDay(int isWeight,String date) {
		synchronized (this) {
			WeightAndHbalc vo = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = BaseCheckDB.openDB();
				// The caller supplies isWeight, so the same query reads sbp and dbp for whatever
				// kind of record is asked for.
				String sql = "select sbp,dbp,mdate,isWeight from weightAndHbalc where isWeight = ? and mdate = ?";
				cursor = db.rawQuery(sql, new String[]{String.valueOf(isWeight),date});
				if (cursor.moveToFirst()) {
					vo = new WeightAndHbalc();
					vo.sbp = cursor.getInt(0);
					vo.dbp = cursor.getInt(1);
					vo.mdate = cursor.getString(2);
					vo.isWeight = cursor.getInt(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AppUtil.closeDB(cursor, db);
			}
			return vo;
		}
	}
	
	
	/*
	 * 获取时间 最近到前的倒序
	 */
	public List<String> getDateTime() {
		synchronized (this) {
			List<String> list = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = BaseCheckDB.openDB();
				// One entry per distinct date, newest first by the column's sort order, for use as
				// the list of days that have readings.
				String sql = "select distinct mdate from bloodsugar order by mdate desc";
				cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					list = new ArrayList<String>();
					do {
						String date = cursor.getString(0);
						list.add(date);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AppUtil.closeDB(cursor, db);
			}
			return list;
		}
	}

	/*
	 * 获取全部血糖的类型和数值
	 */
	public List<BloodSugar> getBloodSugar() {
		synchronized (this) {
			List<BloodSugar> list = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = BaseCheckDB.openDB();
				String sql = "select mark,bValue from bloodsugar";
				cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					list = new ArrayList<BloodSugar>();
					do {
						// Only mark and bValue are filled; id, mDate and mTime keep their
						// defaults.
						BloodSugar b = new BloodSugar();
						b.mark = cursor.getInt(0);
						b.bValue = cursor.getDouble(1);
						list.add(b);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AppUtil.closeDB(cursor, db);
			}
			return list;
		}
	}
	
	/**
	 * Maps the current cursor row by position without moving the cursor; callers drive the
	 * iteration.
	 */
	private BloodSugar setBSDate(Cursor cursor){
		BloodSugar bloodSugar = new BloodSugar();
		bloodSugar.id = cursor.getLong(0);
		bloodSugar.mark = cursor.getInt(1);
		bloodSugar.bValue = cursor.getDouble(2);
		bloodSugar.mDate = cursor.getString(3);
		bloodSugar.mTime = cursor.getString(4);
		return bloodSugar;
	}
	
	/*
	 * 保存 体重/血黄了/血压信息
	 */
	public void saveWeightAndHbalc(WeightAndHbalc vo) {
		synchronized (this) {
			SQLiteDatabase db = null;
			try {
				db = BaseCheckDB.openDB();
				ContentValues values = new ContentValues();
				values.put("isWeight", vo.isWeight);
				// Only the column for this record's kind is written, so an update leaves the row's
				// other measurement columns as they were. An isWeight outside 1 to 3 writes just
				// isWeight and mdate.
				if(vo.isWeight ==1){
					values.put("weight",vo.weight);
				}else if(vo.isWeight == 2){
					values.put("hbalc", vo.hbalc);
				}else if(vo.isWeight == 3){
					values.put("sbp", vo.sbp);
					values.put("dbp", vo.dbp);
				}
				values.put("mdate", vo.mdate);
				if(!isWeightAndHbalc(vo, db)){
					db.insert("weightAndHbalc", null, values);
				}else{
					// The key is date plus kind, so a weight and an HbA1c on the same date stay
					// separate rows.
					String[] whereArgs = new String[]{vo.mdate,String.valueOf(vo.isWeight)};
					values.remove("mdate");
					values.remove("isWeight");
					db.update("weightAndHbalc", values, "mdate = ? and isWeight = ?", whereArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AppUtil.closeDB(null, db);
			}
		}
	}
	
	/**
	 * Counts rows with this record's date and isWeight on the caller's open database; on any error
	 * count stays 0, so the caller inserts.
	 */
	private boolean isWeightAndHbalc(WeightAndHbalc vo,SQLiteDatabase db){
		int count = 0;
		Cursor cursor = null;
		try {
			String sql = "select count(*) from weightAndHbalc where mdate=? and isWeight = ?";
			cursor = db.rawQuery(sql, new String[]{vo.mdate,String.valueOf(vo.isWeight)});
			if(cursor.moveToFirst()){
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AppUtil.closeDB(cursor, null);
		}
		return count>0?true:false;
	}
}
