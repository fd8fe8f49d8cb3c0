/*
 * Keeps a weight log and server-sent advice (habit hints, meal plans, weight-loss plans, sport
 * advice) in a local SQLite database, reached through one lazily created instance. Every method
 * opens the database with WeightDB.openDB, does its query or write, and closes cursor and database
 * in a finally block through AppUtil.closeDB, so no connection is held between calls. The save
 * methods first count rows sharing a key and write only when the count is zero; each of them
 * except saveWeightInput then sends an ACTION_NEW_INFO broadcast whose "type" extra names the kind
 * of data. New rows carry tag "0" and updateTag sets a whole table's tag to "1", which the read
 * methods hand back as "tag".
 */
package com.talledex.zjjk.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightDAO {

	private static WeightDAO weightDAO = null;
	
	/**
	 * Builds the instance on the first call and returns that same object afterwards; the
	 * synchronized methods below all lock on it.
	 */
	public static WeightDAO getinstance(){
		if(weightDAO == null){
			weightDAO = new WeightDAO();
		}
		return weightDAO;
	}

	// 最后一行保存的体重信息
	public synchronized HashMap<String, String> getWeightLastDate() {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
		Cursor cursor = null;
		HashMap<String, String> map = null;
		try {
			// Picks the rows on the latest sdate, newest mdate first, and reads only the first, so
			// when several rows share that date the most recently modified one wins; an empty
			// table gives no row and the method returns null.
			cursor = db
					.rawQuery(
							"select weight,sdate from weighttable where sdate in (select max(sdate) from weighttable) order by mdate desc",
							null);
			if (cursor.moveToFirst()) {
				map = new HashMap<String, String>();
				String weight = cursor.getString(0);
				String sdate = cursor.getString(1);
				map.put("weight", weight);
				map.put("sdate", sdate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, db);
		}
		return map;
	}

	// 最新一次输入的体重信息
	public synchronized HashMap<String, String> getWeightLastInput() {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
		Cursor cursor = null;
		HashMap<String, String> map = null;
		try {
			// An aggregate with no GROUP BY always yields one row, and SQLite takes the bare
			// weight column from the row holding max(sdate).
			cursor = db
					.rawQuery(
							"select weight,max(sdate) from weighttable", null);
			if (cursor.moveToFirst()) {
				map = new HashMap<String, String>();
				String weight = cursor.getString(0);
				String sdate = cursor.getString(1);
				map.put("weight", weight);
				map.put("sdate", sdate);
				// On an empty table that single row holds nulls, so null is returned; the finally
				// block still closes the cursor and database.
				if(weight == null || sdate == null){
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, db);
		}
		return map;
	}
	
	//最后两次的体重信息
	public synchronized List<HashMap<String, String>> getWeightListForLast(){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		HashMap<String, String> map = null;
		List<HashMap<String, String>> list = null;
		try {
			db = WeightDB.openDB(AppUtil.ctx);
			// Gives at most two rows, newest sdate first; the list stays null when the table is
			// empty and has one entry when only one row exists.
			cursor = db
					.rawQuery(
							"select weight,sdate from weighttable order by sdate desc limit 2", null);
			if (cursor.moveToFirst()) {
				 list = new ArrayList<HashMap<String,String>>();
				do{
					map = new HashMap<String, String>();
					String weight = cursor.getString(0);
					String sdate = cursor.getString(1);
					map.put("weight", weight);
					map.put("sdate", sdate);
					list.add(map);
				}while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, db);
		}
		return list;
	}

	// 保存体重信息
	public synchronized long saveWeightInput(String weight, String sdate) {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
		Cursor cursor = null;
		long returnNumber = 0;
		try {
			// Upsert keyed on sdate: with no row for the date a full row is inserted, otherwise
			// every row on that date gets the new weight and mdate.
			cursor = db.rawQuery(
					"select count(*) from weighttable where sdate = ?",
					new String[]{sdate});
			int count = 0;
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			if(count == 0){
				ContentValues values = new ContentValues();
				values.put("weight", weight);
				values.put("sdate", sdate);
				// Tag is reset to "0" on both paths, so a later updateTag("4") has a fresh value
				// to flip.
				values.put("tag", 0);
				values.put("mdate",AppUtil.formatDateTime(new Date()));
				returnNumber = db.insert("weighttable", "", values);
			}else{
				ContentValues values = new ContentValues();
				values.put("weight", weight);
				values.put("tag", 0);
				values.put("mdate",AppUtil.formatDateTime(new Date()));
				// returnNumber is the new row id (or -1) from insert, or the number of rows
				// changed by update; it stays 0 if an exception occurs before either write.
				returnNumber = db.update("weighttable", values, " sdate = ?",
						new String[] { sdate });
			}
		} catch (Exception e) {
			e.printStackTrace();
			return returnNumber;
		} finally {
			AppUtil.closeDB(cursor, db);
		}
		return returnNumber;
	}

	/**
	 * 获取目前所有的体重信息
	 */
	public synchronized ArrayList<HashMap<String, String>> getAllWeightInput() {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
		Cursor cursor = null;
		ArrayList<HashMap<String, String>> listMap = new ArrayList<HashMap<String, String>>();
		try {
			cursor = db
					.rawQuery(
							"select weight,sdate,mdate,tag from weighttable  order by sdate asc,mdate DESC",
							null);
			HashMap<String, String> map = null;
			String sDate = "";
			// 同一日期只保留最新修改的一条
			while (cursor.moveToNext()) {
				map = new HashMap<String, String>();
				map.put("weight", cursor.getString(0));
				map.put("sdate", cursor.getString(1));
				// mdate is selected but not copied; each map holds weight, sdate and tag only.
				map.put("tag", cursor.getString(3));
				if (!sDate.equals(cursor.getString(1))) {
					listMap.add(map);
				}
				sDate = cursor.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, db);
		}
		return listMap;
	}

	/**
	 * 保存运动习惯提示
	 */
	public synchronized void saveSportHabitHint(JSONObject jsonObj) {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);;
		Cursor cursor = null;
		try  {
			// A missing senddate, title or url throws JSONException, which is caught, so nothing
			// is stored. Only JSONException is caught; other exceptions reach the caller after the
			// finally block closes the database.
			String senddate = jsonObj.getString("senddate");
			String title = jsonObj.getString("title");
			String url = jsonObj.getString("url");
			cursor = db.rawQuery(
					"select count(*) from habitHint where sendDate = ?",
					new String[] { senddate });
			int count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			if (count == 0) {
				// The broadcast goes out before the insert and only for a sendDate not yet stored,
				// so a repeated hint neither notifies nor duplicates.
				Intent in = ActionUtil.getActionIntent(ActionUtil.ACTION_NEW_INFO);
				in.putExtra("type", "habitHint");
				AppUtil.ctx.sendBroadcast(in);
				db.execSQL(
						"insert into habitHint ( title ,url, sendDate,tag) values(?,?,?,?)",
						new String[] { title, url, senddate ,"0"});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, db);
		}
	}
	
	/**
	 * 清空调查问卷第2至4题的答案
	 */
	public void updateAnswer() {
		// Locks the same instance as the synchronized methods. There is no catch, so a failing
		// update propagates after the database is closed.
		synchronized (this) {
			SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
			try {
				ContentValues cv = new ContentValues();
				cv.put("answer", "");
				// Blanks the answer of every weightQuestion row whose id lies from 2 to 4
				// inclusive.
				db.update("weightQuestion", cv, " id >= ? and id <= ?",new String [] {"2","4"});
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}
	
	public synchronized void updateBaseTable(){
		SQLiteDatabase db = null;
		try {
			db = WeightDB.openDB(AppUtil.ctx);
			ContentValues cv = new ContentValues();
			cv.put("oValue", "0");
			// Sets oValue to "0" on every weightanswer row whose oTitle is the literal '否'; the
			// condition is written into the SQL, so no arguments are bound.
			db.update("weightanswer", cv, " oTitle = '否'", null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(null, db);
		}
	}
		

	/**
	 * 获取最新一次的运动习惯
	 */

	public synchronized HashMap<String, String> getHabitHint() {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
		Cursor cursor = null;
		HashMap<String, String> map = null;
		try {
			// All rows on the latest sendDate match, and only the first is read; null when the
			// table is empty.
			cursor = db.rawQuery(
					"select title,url,tag from habitHint where sendDate in (select max(sendDate) from habitHint)", null);
			if (cursor.moveToFirst()) {
				map = new HashMap<String, String>();
				String title = cursor.getString(0);
				String url = cursor.getString(1);
				String tag = cursor.getString(2);
				map.put("title", title);
				map.put("url", url);
				map.put("tag", tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, db);
		}
		return map;
	}

	
	/**
	 * 解析饮食建议的json信息
	 */
	public synchronized void praseEatJsonAndSaveIntake(JSONObject jsonObject) {
		// A missing key or array stops processing at that point. Meals saved before it stay
		// stored, because each saveMeal call opens and closes the database on its own. Items are
		// saved in the order breakfast, dinner, lunch, snack.
		// 每批饮食建议各通知一次
		isShow = false;
		try {
			// begindate, intake, msg and balance are shared by the whole batch and written into
			// every item row.
			String begindate = jsonObject.getString("begindate");
			int intake = jsonObject.getInt("intake");
			String msg = jsonObject.getString("msg");
			int balance = jsonObject.getInt("balance");
			JSONArray breakfast = jsonObject.getJSONArray("breakfast");
			JSONArray dinner = jsonObject.getJSONArray("dinner");
			JSONArray lunch = jsonObject.getJSONArray("lunch");
			JSONArray snack = jsonObject.getJSONArray("snack");
			JSONObject eachJsonObj = null;
			int energy,picno;
			String foodname;
			double foodweight;
			// Each item must carry energy, foodname, foodweight and picno, or the JSON getter
			// throws and stops the batch.
			for (int i = 0; i < breakfast.length(); i++) {
				eachJsonObj = breakfast.getJSONObject(i);
				energy = eachJsonObj.getInt("energy");
				foodname = eachJsonObj.getString("foodname");
				foodweight = eachJsonObj.getDouble("foodweight");
				picno = eachJsonObj.getInt("picno");
				saveMeal(begindate, intake, energy, foodname, foodweight, "breakfast", msg, balance, picno);
			}
			for (int i = 0; i < dinner.length(); i++) {
				eachJsonObj = dinner.getJSONObject(i);
				energy = eachJsonObj.getInt("energy");
				foodname = eachJsonObj.getString("foodname");
				foodweight = eachJsonObj.getDouble("foodweight");
				picno = eachJsonObj.getInt("picno");
				saveMeal(begindate, intake, energy, foodname, foodweight, "dinner", msg, balance, picno);
			}
			for (int i = 0; i < lunch.length(); i++) {
				eachJsonObj = lunch.getJSONObject(i);
				energy = eachJsonObj.getInt("energy");
				foodname = eachJsonObj.getString("foodname");
				foodweight = eachJsonObj.getDouble("foodweight");
				picno = eachJsonObj.getInt("picno");
				saveMeal(begindate, intake, energy, foodname, foodweight, "lunch", msg, balance, picno);
			}
			for (int i = 0; i < snack.length(); i++) {
				eachJsonObj = snack.getJSONObject(i);
				energy = eachJsonObj.getInt("energy");
				foodname = eachJsonObj.getString("foodname");
				foodweight = eachJsonObj.getDouble("foodweight");
				picno = eachJsonObj.getInt("picno");
				saveMeal(begindate, intake, energy, foodname, foodweight, "snack", msg, balance, picno);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//限制同步通知
	private boolean isShow = false;

	/**
	 * 保存餐饮信息
	 */
	private synchronized void saveMeal(String begindate, int intake,
			int energy, String foodname, double foodweight, String mealtimes,
			String msg, int balance, int picno) {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
		Cursor cursor = null;
		try {
			// An item counts as a duplicate when begindate, meal name and picno all match; picno
			// is bound as text, e.g. 3 becomes "3".
			cursor = db
					.rawQuery(
							"select count(*) from eatadvice where begindate = ? and mealtimes = ? and picno = ?",
							new String[] { begindate, mealtimes, picno + "" });
			int count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			if (count == 0) {
				// isShow is cleared for each batch, so the meal broadcast goes out once for the
				// batch, however many new items arrive.
				if(!isShow){
					Intent in = ActionUtil.getActionIntent(ActionUtil.ACTION_NEW_INFO);
					in.putExtra("type", "meal");
					AppUtil.ctx.sendBroadcast(in);
					isShow = true;
				}
				// Every value is bound as a string, e.g. foodweight 150.0 becomes "150.0", and tag
				// starts at "0".
				db.execSQL(
						"insert into eatadvice ( begindate ,intake, energy, foodname, foodweight , mealtimes , msg , balance , picno , tag) values(?,?,?,?,?,?,?,?,?,?)",
						new String[] {begindate, intake + "", energy + "",
								foodname, foodweight + "", mealtimes, msg,
								balance + "", picno + "","0"});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, db);
		}
	}

	/**
	 * 获取最新一次的饮食习惯
	 */

	public synchronized HashMap<String, String> getMealInfoTop() {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
		Cursor cursor = null;
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// Every row of one batch carries the same intake and balance, so DISTINCT leaves rows
			// that differ only by tag; the first is read. The map stays empty when no advice
			// exists.
			cursor = db.rawQuery(
					"select distinct intake,balance,tag from eatadvice where begindate in (select max(begindate) from eatadvice)", null);
			if (cursor.moveToFirst()) {
				int intake = cursor.getInt(0);
				int balance = cursor.getInt(1);
				int tag = cursor.getInt(2);
				map.put("intake", intake + "");
				map.put("balance", balance + "");
				map.put("tag", tag + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, db);
		}
		return map;
	}
	
	
	/**
	 * 保存减肥信息
	 */
	public synchronized void praseJsonAndSaveIntake(JSONObject jsonObject) {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
		Cursor cursor = null;
		try {
			String sdate = jsonObject.getString("sdate");
			String edate = jsonObject.getString("edate");
			double sweight = jsonObject.getDouble("sweight");
			double eweight = jsonObject.getDouble("eweight");
			String msg = jsonObject.getString("msg");
			// A plan is a duplicate when both sdate and edate match; only then are the broadcast
			// and insert skipped.
			cursor = db.rawQuery("select count(*) from loseWeight where sdate = ?  and edate = ?", new String[] {sdate, edate});
			int count = 0;
			if(cursor.moveToFirst()){
				count = cursor.getInt(0);
			}
			if(count == 0){
				Intent in = ActionUtil.getActionIntent(ActionUtil.ACTION_NEW_INFO);
				in.putExtra("type", "loseWeight");
				AppUtil.ctx.sendBroadcast(in);
				// Doubles are stored through string concatenation, e.g. 60.5 becomes "60.5".
				db.execSQL("insert into loseWeight ( sdate ,edate,sweight,eweight,msg) values(?,?,?,?,?)",
						new String[] {sdate, edate, sweight+"", eweight+"",msg});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			AppUtil.closeDB(cursor, db);
		}
	}

	/**
	 * 查找减重计划
	 */
	public synchronized HashMap<String, String> getLoseWeight(String date) {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
		Cursor cursor = null;
		HashMap<String, String> map = null;
		try {
			// Matches plans active on the given date, with sdate inclusive and edate exclusive.
			cursor = db.rawQuery("select sdate,edate,sweight,eweight,msg from loseWeight where sdate <= ? and edate > ?", new String[] {date, date});
			// When several plans overlap, the loop overwrites the map each time, so the last row
			// returned wins; null when none match. Exceptions are swallowed without printing.
			while(cursor.moveToNext()){
				map = new HashMap<String, String>();
				map.put("sdate", cursor.getString(0));
				map.put("edate",cursor.getString(1));
				map.put("sweight",cursor.getString(2));
				map.put("eweight",cursor.getString(3));
				map.put("msg",cursor.getString(4));
			}
		} catch (Exception e) {
		} finally {
			AppUtil.closeDB(cursor, db);
		}
		return map;
	}
	
		
	/**
	 * 解析并保存运动信息
	 */
	public synchronized void saveSport(JSONObject jsonObj) {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
		Cursor cursor = null;
		try {
			// The transaction covers the check and the write; JSONUtil supplies 0 or the given
			// default string for missing keys instead of throwing.
			db.beginTransaction();
			int activity = JSONUtil.getInt(jsonObj, "activity", 0);
			int energy = JSONUtil.getInt(jsonObj, "energy", 0);
			int excess = JSONUtil.getInt(jsonObj, "excess", 0);
			int sporttime = JSONUtil.getInt(jsonObj, "sporttime", 0);
			int stars = JSONUtil.getInt(jsonObj, "stars", 0);
			int times = JSONUtil.getInt(jsonObj, "times", 0);
			String begindate = JSONUtil.getString(jsonObj, "begindate", "");
			String msg = JSONUtil.getString(jsonObj, "msg", "");
			int maxtimes = JSONUtil.getInt(jsonObj, "maxtimes", 0);
			
			cursor = db.rawQuery(
					"select count(*),stars from sportadvice where begindate = ?", new String[] { begindate });
			int count = 0;
			int starRef = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
				starRef = cursor.getInt(1);
			}
			if (count == 0) {
				Intent in = ActionUtil.getActionIntent(ActionUtil.ACTION_NEW_INFO);
				in.putExtra("type", "sport");
				AppUtil.ctx.sendBroadcast(in);
				db.execSQL(
						"insert into sportadvice ( activity ,begindate, energy, stars, sporttime , times , msg , excess,tag,maxtimes) values(?,?,?,?,?,?,?,?,?,?)",
								new String[] {activity+"", begindate, energy+"", stars+"", sporttime+"", times+"", msg, excess+"","0",maxtimes+""});
			}else if (count != 0 && starRef != stars) {
				Intent in = ActionUtil.getActionIntent(ActionUtil.ACTION_NEW_INFO);
				in.putExtra("type", "sport");
				AppUtil.ctx.sendBroadcast(in);
				db.execSQL(
						"update sportadvice set stars = ?,maxtimes = ? where begindate = ?",
								new String[] { stars+"",maxtimes+"", begindate });
			} 
			// Only when this line is reached does endTransaction commit; any exception skips it
			// and the writes roll back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The transaction is ended before AppUtil.closeDB closes the database.
			db.endTransaction();
			AppUtil.closeDB(cursor, db);
		}
	}

	/**
	 * 解析字段获取运动建议
	 */

	public synchronized HashMap<String, String> getSportInfo() {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
		Cursor cursor = null;
		HashMap<String, String> map = null;
		try {
			// Reads the first row on the latest begindate; null when the table is empty.
			cursor = db.rawQuery(
					"select stars,sporttime,times,tag,maxtimes from sportadvice where begindate in (select max(begindate) from sportadvice)", null);
			if (cursor.moveToFirst()) {
				map = new HashMap<String, String>();
				int stars = cursor.getInt(0);
				int sporttime = cursor.getInt(1);
				int times = cursor.getInt(2);
				int tag = cursor.getInt(3);
				int maxtimes = cursor.getInt(4);
				map.put("stars", stars + "");
				map.put("sporttime", sporttime + "");
				map.put("times", times + "");
				map.put("tag", tag + "");
				map.put("maxtimes", maxtimes+"");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, db);
		}
		return map;
	}

	/**
	 * 查找本次饮食的item信息
	 */

	public synchronized List<HashMap<String, String>> getMealByTimes(
			String mealTimes) {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
		Cursor cursor = null;
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			cursor = db
					.rawQuery(
							"select foodname,foodweight,energy,picno from eatadvice where begindate = (select max(begindate) from eatadvice) and mealtimes = ?",
							new String[] { mealTimes });
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				String foodname = cursor.getString(0);
				double foodweight = cursor.getDouble(1);
				int energy = cursor.getInt(2);
				int picno = cursor.getInt(3);
				map.put("foodname", foodname + "");
				map.put("foodweight", foodweight + "");
				map.put("energy", energy + "");
				map.put("picno", picno + "");
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, db);
		}
		return list;
	}
	
	/**
	 * 更新标签
	 */
	public synchronized void updateTag(String type) {
		SQLiteDatabase db = WeightDB.openDB(AppUtil.ctx);
		try {
			//习
			if(type.equals("1")){
				db.execSQL("update habitHint set tag = '1'");
			}
			//餐
			if(type.equals("2")){
				db.execSQL("update eatadvice set tag = '1'");
			}
			//运
			if(type.equals("3")){
				db.execSQL("update sportadvice set tag = '1'");
			}
			//体
			if(type.equals("4")){
				db.execSQL("update weighttable set tag = '1'");
			}
		} catch (Exception e) {
		}finally{
			AppUtil.closeDB(null, db);
		}
	}
}
