/*
 * Stores and reads step, energy and location samples, sport sections, per-day results, feed
 * entries, weekly guide text and star targets in a SQLite database opened through SensorDB. Each
 * public method takes the singleton's monitor, opens the database, and closes it through
 * AppUtil.closeDB in a finally block. Private helpers take that open database and rely on the
 * caller already holding the lock. Samples go into SENSOR_DATA; inserting or updating a section
 * also rewrites that day's sportResult row; feed entries pass through saveSportShow, which picks a
 * storage rule by type. Most failures are printed and come back as null, zero, false or an empty
 * list.
 */
package com.talledex.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amap.api.maps2d.model.LatLng;
import com.talledex.zjjk.calculator.model.MyMapLocation;
import com.talledex.zjjk.calculator.model.SportSection;
import com.talledex.zjjk.calculator.model.SportShow;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.vo.GuideVo;
import com.talledex.zjjk.vo.SensorDataVo;
import com.talledex.zjjk.vo.SportResultVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorDAO extends BaseDAO {
	/**
	 * Column order here is fixed: setSportSectionDatas reads these by position (0 is _id, 5 is
	 * sportDate, 20 is validCount), so a column must be added or moved in both places together.
	 */
	private String sportSectionColumns = "_id,lastSecond,otherSportDuration,otherSportStartSecond,sportData,sportDate,sportEnergy,sportEnergy_total,sportTime,stars,stars_total,validSportDuration,validSportDuration_max,validSportEnergy,validSportEnergy_total,validSportStartSecond,steps_total,weight,isFinish,isExcess,validCount";

	private SensorDAO() {
	}

	/**
	 * Created lazily by getInstance; every public method synchronizes on this instance, so calls
	 * from different threads run one at a time.
	 */
	private static SensorDAO sensorDAO;
	/**
	 * Guards only the first creation in getInstance; data access locks on the instance instead.
	 */
	private static final String lock = "sensorDB_lock";

	/**
	 * Double-checked creation: the outer null test skips locking once the instance exists, and the
	 * inner test stops two threads that both passed the outer test from each building one.
	 */
	public static SensorDAO getInstance() {

		if (sensorDAO == null) {
			synchronized (lock) {
				if (sensorDAO == null) {
					sensorDAO = new SensorDAO();
				}
			}
		}
		return sensorDAO;

	}

	/**
	 * 保存数据
	 * 
	 * @param vo
	 * @return 返回当天所有
	 * 
	 */
	public List<SensorDataVo> save(SensorDataVo vo) {
		// Insert and re-read happen under one lock and one open database, so the returned list
		// already holds vo when it is new.
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			try {
				db = SensorDB.openDB();
				saveSensorData(db, vo);
				// Returns every row for vo's day ordered by stime, or null when the day has no
				// rows (getSensorDataList gives null, not an empty list, for that case).
				return getSensorDataList(db, "cdate = ?",
						new String[] { String.valueOf(vo.cDate) }, null, null,
						"stime");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
			// Reached only when saving or reading threw.
			return null;
		}
	}

	/**
	 * Sets the location on every SENSOR_DATA row that matches both the day and the second; no
	 * match changes nothing and is not reported.
	 */
	public void updateSensorData(String cDate, String sTime, String latitude,
			String longitude) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			try {
				db = SensorDB.openDB();

				ContentValues cv = new ContentValues();
				cv.put("latitude", latitude);
				cv.put("longitude", longitude);
				db.update("SENSOR_DATA", cv,
						"cdate = ? and stime = ?",
						new String[] { String.valueOf(cDate),
								String.valueOf(sTime) });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * Builds the path points for a section from samples on its day whose stime lies between
	 * otherSportStartSecond and lastSecond, both ends included.
	 */
	private List<LatLng> getLatLong(SQLiteDatabase db, SportSection ss) {
		Cursor cursor = null;
		List<LatLng> list = new ArrayList<LatLng>();
		try {
			cursor = db
					.query("SENSOR_DATA",
							new String[] { "latitude", "longitude" },
							"cdate = ? and stime >= ? and stime <= ?",
							new String[] { ss.sportDate,
									ss.otherSportStartSecond + "",
									ss.lastSecond + "" }, null, null, null);
			while (cursor.moveToNext()) {
				// Coordinates are stored as text; a null value makes parseDouble throw, which ends
				// the loop, and the points read up to then are still returned.
				double latitude = Double.parseDouble(cursor.getString(0));
				double longitude = Double.parseDouble(cursor.getString(1));
				// Points with a zero latitude or longitude are skipped, so samples without a
				// location fix add nothing to the path.
				if(latitude == 0 || longitude == 0){
					continue;
				}
				LatLng latlng = new LatLng(latitude, longitude);
				list.add(latlng);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, null);
		}
		return list;
	}

	/**
	 * Same save as save(), but returns the newest section stored for vo's day instead of the
	 * sample list, or null when there is none or a step fails.
	 */
	public SportSection saveData(SensorDataVo vo) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			SportSection s = null;
			try {
				db = SensorDB.openDB();
				saveSensorData(db, vo);
				s = getLastSection(String.valueOf(vo.cDate), db);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
			return s;
		}
	}

	/**
	 * All samples are written through one open database; the read-back uses the day of the first
	 * element only, so a list spanning several days returns just that first day's rows.
	 */
	public List<SensorDataVo> saveSensorDataList(List<SensorDataVo> iList) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;

			try {
				db = SensorDB.openDB();
				for (SensorDataVo vo : iList) {
					saveSensorData(db, vo);
				}
				// An empty list makes get(0) throw; the catch then leads to the null return.
				return getSensorDataList(db, "cdate = ?",
						new String[] { String.valueOf(iList.get(0).cDate) },
						null, null, "stime");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
			return null;
		}
	}

	/**
	 * Inserts one sample unless a row with the same CREATE_TIME exists, so saving the same sample
	 * twice leaves one row.
	 */
	private void saveSensorData(SQLiteDatabase db, SensorDataVo vo) {
		Cursor cursor = null;
		// 根据创建时间判断该数据是否存在
		try {
			cursor = db.rawQuery("select count(1) from SENSOR_DATA where CREATE_TIME = ?",
					new String[] { String.valueOf(vo.createMil) });
			try {
				if (cursor.moveToFirst()) {
					if (cursor.getInt(0) > 0) {
						// A duplicate returns here; the finally block still closes the cursor.
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ContentValues cv = new ContentValues();
			cv.put("tsteps", vo.tsteps);
			cv.put("update_time", vo.updateMil);
			cv.put("create_time", vo.createMil);
			cv.put("energy", vo.energy);
			cv.put("stime", vo.sTime);
			cv.put("cdate", vo.cDate);
			// createTimeOriginal must be set; if it is null the exception is caught below and the
			// row is not inserted.
			cv.put("CREATE_TIME_real", vo.createTimeOriginal.getTime());
			db.insert("SENSOR_DATA", null, cv);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
		}

	}

	/**
	 * Writes tag into isupload for each sample by its id. No catch here, so a database error
	 * reaches the caller once the database is closed.
	 */
	public void tagUpload(List<SensorDataVo> list, int tag) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = SensorDB.openDB();
			try {
				for (SensorDataVo vo : list) {
					ContentValues cv = new ContentValues();
					cv.put("isupload", tag);
					db.update("SENSOR_DATA", cv, "id = ? ",
							new String[] { String.valueOf(vo.id) });
				}

			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	public void deleteUpload() {
		synchronized (sensorDAO) {
			SQLiteDatabase db = SensorDB.openDB();
			// Rows whose cdate sorts before today's formatted date and whose isupload is 1 are
			// removed; today's rows are kept whatever their flag.
			String lastDate = AppUtil.formatDate2(new Date());
			try {
				db.delete("SENSOR_DATA", "cdate < ? and isupload = 1 ",
						new String[] { lastDate });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 
	 * @param cdate
	 *            "20140827"
	 * @param tag
	 *            上传标记
	 * @return
	 */
	public List<SensorDataVo> getNotUpSensorDataList(String cdate, int tag) {
		// Returns one day's samples carrying the given upload tag, ordered by stime, or null when
		// there are none or the query fails.
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<SensorDataVo> list = null;
			try {
				db = SensorDB.openDB();
				list = getSensorDataList(db, "cdate = ? and isupload = ?",
						new String[] { cdate, String.valueOf(tag) }, null,
						null, "stime");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return list;
		}
	}

	/**
	 * Shared reader for SENSOR_DATA: maps each row into a SensorDataVo built with 60, and copies
	 * CREATE_TIME into a new Date. Returns null, not an empty list, when no row matches.
	 */
	private List<SensorDataVo> getSensorDataList(SQLiteDatabase db,
			String selection, String[] selectionArgs, String group,
			String having, String orderBy) {
		SensorDataVo vo = null;
		Cursor cursor = null;

		try {
			String[] columns = { "ID", "tsteps", "energy", "stime", "cdate",
					"CREATE_TIME" };
			cursor = db.query("SENSOR_DATA", columns, selection,
					selectionArgs, group, having, orderBy);
			List<SensorDataVo> list = null;
			if (cursor.moveToFirst()) {
				list = new ArrayList<SensorDataVo>();
				do {
					vo = new SensorDataVo(60);
					vo.id = cursor.getLong(0);
					vo.tsteps = cursor.getLong(1);
					vo.energy = cursor.getInt(2);
					vo.sTime = cursor.getInt(3);
					vo.cDate = cursor.getInt(4);
					vo.createTime = new Date();
					vo.createTime.setTime(cursor.getLong(5));
					list.add(vo);
				} while (cursor.moveToNext());
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, null);
		}
		return null;

	}

	/**
	 * Upserts the star target keyed on begindate; on both paths enddate becomes today's formatted
	 * date, which sets the end of the range getTargetStar searches.
	 */
	public void saveTargetStar(long begindate, int targetstar) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = SensorDB.openDB();
			Cursor cursor = null;
			int tag = 0;
			try {
				cursor = db
						.rawQuery(
								"select  count(*) from targetstartable where begindate = "
										+ begindate, null);
				if (cursor.moveToFirst()) {
					tag = cursor.getInt(0);
				}
				if (tag == 0) {
					ContentValues cv = new ContentValues();
					cv.put("begindate", begindate);
					cv.put("targetstar", targetstar);
					cv.put("enddate",
							AppUtil.formatDate2(new Date()));
					db.insert("targetstartable", null, cv);
				} else {
					ContentValues cv = new ContentValues();
					cv.put("targetstar", targetstar);
					cv.put("enddate",
							AppUtil.formatDate2(new Date()));
					db.update("targetstartable", cv, "begindate = ? ",
							new String[] { String.valueOf(begindate) });
				}
			} catch (Exception e) {
				// Any failure quietly leaves the target as it was; the finally block still closes
				// cursor and database.
				return;
			} finally {
				AppUtil.closeDB(cursor, db);
			}
		}
	}

	/**
	 * Upserts one guide row per date: vo.time selects the row and is also stored as a long. A
	 * vo.time that does not parse makes parseLong throw, and nothing is written.
	 */
	public void saveWeekGuide(GuideVo vo) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = SensorDB.openDB();
				cursor = db.rawQuery("select * from guide where date = ?",
						new String[] { vo.time });
				ContentValues cv = new ContentValues();
				cv.put("date", Long.parseLong(vo.time));
				cv.put("type", vo.type);
				cv.put("guide", vo.text);
				cv.put("achvDays", vo.achvDays);
				if (!cursor.moveToFirst()) {
					db.insert("guide", null, cv);
				} else {
					db.update("guide", cv, "date = ?", new String[] { vo.time });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
		}
	}

	/**
	 * Returns a map with keys "achvDays" (as text) and "guide" for the given date, or null when no
	 * guide row exists.
	 */
	public Map<String, String> getWeekFinishDayAndGuide(String date) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Map<String, String> map = null;
			try {
				db = SensorDB.openDB();
				cursor = db.rawQuery("select achvDays,guide from guide where date = ?",
						new String[] { date });
				if (cursor.moveToFirst()) {
					map = new HashMap<String, String>();
					map.put("achvDays", cursor.getInt(0) + "");
					map.put("guide", cursor.getString(1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return map;
		}
	}

	/**
	 * No catch here, so a database error reaches the caller after the database is closed.
	 */
	public int getTargetStar(long date) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			try {
				db = SensorDB.openDB();
				return getTargetStar(date, db);
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * Picks the target whose begindate..enddate range contains date, then the newest stored
	 * target, then 6. For example, with no row at all both lookups give 0 and the result is 6.
	 */
	private int getTargetStar(long date, SQLiteDatabase db) {
		int targetStar = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select  targetstar from targetstartable where begindate <= "
							+ date + " and enddate >= " + date, null);
			if (cursor.moveToFirst()) {
				targetStar = cursor.getInt(0);
			}
			if (targetStar == 0) {
				targetStar = getLastTargetStar(db);
			}
		} finally {
			AppUtil.closeDB(cursor, null);
		}
		if (targetStar == 0) {
			targetStar = 6;
		}
		return targetStar;
	}

	/**
	 * In SQLite a bare column next to max() takes its value from the row holding that max, so this
	 * reads the target of the row with the highest id.
	 */
	private int getLastTargetStar(SQLiteDatabase db) {
		Cursor cursor = null;
		int targetStar = 0;
		try {
			cursor = db.rawQuery(
					"select targetstar,max(id) from targetstartable ", null);
			if (cursor.moveToFirst()) {
				targetStar = cursor.getInt(0);
			}
		} finally {
			AppUtil.closeDB(cursor, null);
		}
		return targetStar;
	}

	/**
	 * Returns a map with "dirtyList" for dates whose rows have isUpload 2 and "noUpList" for
	 * isUpload 0; a key is absent when there are no such dates, and the map is null when both are
	 * empty.
	 */
	public Map<String, List<Integer>> getDateList() {

		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			Map<String, List<Integer>> map = null;
			try {
				db = SensorDB.openDB();
				// 脏数据
				List<Integer> list = getDateList(db, 2);
				if (list != null) {
					map = new HashMap<String, List<Integer>>();
					map.put("dirtyList", list);
				}
				list = getDateList(db, 0);// 没上传数据
				if (list != null) {
					if (map == null) {
						map = new HashMap<String, List<Integer>>();
					}
					map.put("noUpList", list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
			return map;
		}
	}

	/**
	 * Distinct sample days for one upload tag, newest first, or null when none match.
	 */
	private List<Integer> getDateList(SQLiteDatabase db, int tag) {
		Cursor cursor = null;
		List<Integer> list = null;
		try {
			
				cursor = db
						.rawQuery(
								"select distinct cdate from SENSOR_DATA where isUpload = ? order by cdate desc",
								new String[] { String.valueOf(tag) });
	
			
			if (cursor.moveToFirst()) {
				list = new ArrayList<Integer>();
				list.add(cursor.getInt(0));
				while (cursor.moveToNext()) {
					list.add(cursor.getInt(0));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, null);
		}
		return list;
	}

	/**
	 * Upsert on cdate: an existing day is updated, a new day inserted. Every column in cv is
	 * written, so fields left at their defaults in vo overwrite stored values.
	 */
	private void saveSportResult(SQLiteDatabase db, SportResultVo vo) {

		ContentValues cv = new ContentValues();
		cv.put("cdate", vo.cdate);
		cv.put("effectNumberTimes", vo.effectNumberTimes);
		cv.put("effectSport_10min", vo.effectSport_10min);
		cv.put("effectSport_20min", vo.effectSport_20min);
		cv.put("effectTimesSum", vo.effectTimesSum);
		cv.put("maxEffectTime", vo.maxEffectTime);
		cv.put("totalTime", vo.totalTime);
		cv.put("energy", vo.energy);
		cv.put("stars", vo.stars);
		cv.put("tsteps", vo.totalStepCount);

		if (hasSportData(db, vo.cdate)) {
			// cdate is removed so the update leaves the key column as it is and only sets the
			// other values.
			cv.remove("cdate");//移除要更新的列
			db.update("sportResult", cv, "cdate=?", new String[] { vo.cdate });
		} else {
			db.insert("sportResult", null, cv);
		}
	}

	public SportResultVo getSportResultVo(String cDate) {
		synchronized (sensorDAO) {
			SportResultVo vo = null;
			SQLiteDatabase db = null;
			try {
				db = SensorDB.openDB();
				vo = getSportResultVo(db, "cdate=?",
						new String[] { cDate });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
			return vo;
		}
	}

	private boolean hasSportData(SQLiteDatabase db, String cDate) {
		return getSportResultVo(db, "cdate=?",
				new String[] { cDate }) != null;
	}

	/**
	 * Only the first matching row is used; positions follow the columns array, with _id at 0 left
	 * unread.
	 */
	private SportResultVo getSportResultVo(SQLiteDatabase db, String selection,
			String[] args) {
		SportResultVo vo = null;
		Cursor cursor = null;
		String[] columns = { "_id", "cdate",
				"effectNumberTimes", "effectSport_10min",
				"effectSport_20min", "effectTimesSum",
				"energy", "stars", "tsteps",
				"totalTime", "maxEffectTime" };
		try {
			cursor = db.query("sportResult", columns, selection, args, null,
					null, null);
			if (cursor.moveToFirst()) {
				vo = new SportResultVo();
				vo.cdate = cursor.getString(1);
				vo.effectNumberTimes = cursor.getInt(2);
				vo.effectSport_10min = cursor.getInt(3);
				vo.effectSport_20min = cursor.getInt(4);
				vo.effectTimesSum = cursor.getInt(5);
				vo.energy = cursor.getInt(6);
				vo.stars = cursor.getFloat(7);
				vo.totalStepCount = cursor.getInt(8);
				vo.totalTime = cursor.getInt(9);
				vo.maxEffectTime = cursor.getInt(10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, null);
		}
		return vo;
	}

	/**
	 * Yesterday's date is computed before taking the lock; returns true when any of yesterday's
	 * samples still has isUpload 0.
	 */
	public boolean isUploadData() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DAY_OF_YEAR, -1);
		String cdate = AppUtil.formatDate2(cal);
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int num = 0;
			try {
				db = SensorDB.openDB();
				String[] columns = new String[] { "count(*)" };

				cursor = db.query("SENSOR_DATA", columns, "isUpload = 0 and cdate = ?",
						new String[] { cdate }, "", "", "");
				if (cursor.moveToFirst()) {
					num = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			if (num != 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Latest stime recorded on the given day; the aggregate always yields one row, so moveToFirst
	 * succeeds even for a day with no samples.
	 */
	public int getLastSportTime(String date) {
		synchronized (sensorDAO) {
			int sTime = 0;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = SensorDB.openDB();
				cursor = db.rawQuery(
						"select max(stime) as lastTime from SENSOR_DATA where cdate= ?",
						new String[] { date });
				if (cursor.moveToFirst()) {
					sTime = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return sTime;
		}
	}

	/**
	 * Inserts a full section row, then rewrites that day's sportResult from it within the same
	 * lock and open database.
	 */
	public void insertSection(SportSection section) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			try {
				db = SensorDB.openDB();

				ContentValues cv = new ContentValues();
				cv.put("lastSecond",
						section.lastSecond);
				cv.put("otherSportDuration",
						section.otherSportDuration);
				cv.put("otherSportStartSecond",
						section.otherSportStartSecond);
				cv.put("sportData", section.sportData);
				cv.put("sportDate", section.sportDate);
				cv.put("sportEnergy",
						section.sportEnergy);
				cv.put("sportEnergy_total",
						section.sportEnergy_total);
				cv.put("sportTime", section.sportTime);
				cv.put("stars", section.stars);
				cv.put("stars_total", section.stars_total);
				cv.put("validCount", section.validCount);
				cv.put("validSportDuration",
						section.validSportDuration);
				cv.put("validSportDuration_max",
						section.validSportDuration_max);
				cv.put("validSportEnergy",
						section.validSportEnergy);
				cv.put("validSportEnergy_total",
						section.validSportEnergy_total);
				cv.put("weight", section.weight);
				cv.put("isFinish", section.isFinish);
				cv.put("isExcess", section.isExcess);

				cv.put("validSportStartSecond",
						section.validSportStartSecond);
				cv.put("steps_total",
						section.steps_total);

				db.insert(SensorDB.SportSection.TABLE_NAME, null, cv);

				saveSportResultVo(section, db);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}
	/**
	 * Copies only date, stars, steps, the day's energy and longest valid duration into the day's result. The
	 * remaining result columns are written with whatever a new SportResultVo holds, replacing
	 * earlier values.
	 */
	private void saveSportResultVo(SportSection section,SQLiteDatabase db){
		SportResultVo vo = new SportResultVo();
		vo.cdate = section.sportDate;
		vo.stars = section.stars_total;
		vo.totalStepCount = section.steps_total;
		vo.energy = section.sportEnergy_total;
		vo.maxEffectTime = section.validSportDuration_max;
		saveSportResult(db, vo);
	}
	public void saveSportResult(SportResultVo vo) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			try {
				db = SensorDB.openDB();
				saveSportResult(db, vo);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * Updates the section by its _id; sportDate and weight are not in the value set, so they stay
	 * as first inserted. The day's result is rewritten afterwards, as in insertSection.
	 */
	public void updateSection(SportSection section) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			try {
				db = SensorDB.openDB();

				ContentValues cv = new ContentValues();
				cv.put("lastSecond",
						section.lastSecond);
				cv.put("otherSportDuration",
						section.otherSportDuration);
				cv.put("otherSportStartSecond",
						section.otherSportStartSecond);
				cv.put("sportData", section.sportData);
				cv.put("sportEnergy",
						section.sportEnergy);
				cv.put("sportEnergy_total",
						section.sportEnergy_total);
				cv.put("sportTime", section.sportTime);
				cv.put("stars", section.stars);
				cv.put("stars_total", section.stars_total);
				cv.put("validSportDuration",
						section.validSportDuration);
				cv.put("validCount", section.validCount);
				cv.put("validSportDuration_max",
						section.validSportDuration_max);
				cv.put("validSportEnergy",
						section.validSportEnergy);
				cv.put("steps_total",
						section.steps_total);
				cv.put("validSportEnergy_total",
						section.validSportEnergy_total);
				cv.put("validSportStartSecond",
						section.validSportStartSecond);
				cv.put("isFinish", section.isFinish);
				cv.put("isExcess", section.isExcess);

				db.update(SensorDB.SportSection.TABLE_NAME, cv, "_id = ?",
						new String[] { String.valueOf(section.id) });
				
				//保存上传数据
				saveSportResultVo(section, db);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * Reads the weight of the newest section row in the whole table, and returns it only when that
	 * row's sportDate equals date; otherwise 0.
	 */
	public float getLastWeight(String date) {
		synchronized (sensorDAO) {
			float weight = 0.0f;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = SensorDB.openDB();
				cursor = db.rawQuery(
						"select weight from " + SensorDB.SportSection.TABLE_NAME
								+ " where sportDate = ? and _id = (select max(_id) from "
								+ SensorDB.SportSection.TABLE_NAME + ")",
						new String[] { date });
				if (cursor.moveToFirst()) {
					weight = cursor.getFloat(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return weight;
		}
	}

	/**
	 * The subquery finds the highest _id for the day; when the day has none it yields null and no
	 * row matches, so the result is null.
	 */
	private SportSection getLastSection(String date, SQLiteDatabase db) {
		SportSection sportSection = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select " + sportSectionColumns + " from "
					+ SensorDB.SportSection.TABLE_NAME
					+ " where _id = (select max(_id) from "
					+ SensorDB.SportSection.TABLE_NAME
					+ " where sportDate = ? )",
					new String[] { date });
			if (cursor.moveToFirst()) {
				// Column 5 is sportDate; a row without it is not turned into a section.
				if(cursor.getString(5) != null){
					sportSection = setSportSectionDatas(cursor);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, null);
		}
		return sportSection;
	}

	/**
	 * Finds the section on ss's day whose otherSportStartSecond equals ss.stime and attaches its
	 * location path; returns null when none matches or a step fails.
	 */
	public SportSection getSportSection(SportShow ss) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			SportSection sportSection = null;
			try {
				db = SensorDB.openDB();
				cursor = db
						.rawQuery(
								"select " + sportSectionColumns + " from "
										+ SensorDB.SportSection.TABLE_NAME
										+ " where sportDate = ? and otherSportStartSecond = ?",
										new String[] {
										ss.sportDate, ss.stime + "" });
				if (cursor.moveToFirst()) {
					if(cursor.getString(5) != null){
						sportSection = setSportSectionDatas(cursor);
						sportSection.list = getLatLong(db, sportSection);
						// Returning inside try still runs the finally block, which closes cursor
						// and database.
						return sportSection;
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return null;
		}
	}

	/**
	 * Positions follow sportSectionColumns exactly; the cursor must already sit on a row.
	 */
	private SportSection setSportSectionDatas(Cursor cursor) {

		SportSection sportSection = new SportSection();
		sportSection.id = cursor.getLong(0);
		sportSection.lastSecond = cursor.getInt(1);
		sportSection.otherSportDuration = cursor.getInt(2);
		sportSection.otherSportStartSecond = cursor.getInt(3);
		sportSection.sportData = cursor.getString(4);
		sportSection.sportDate = cursor.getString(5);
		sportSection.sportEnergy = cursor.getInt(6);
		sportSection.sportEnergy_total = cursor.getInt(7);
		sportSection.sportTime = cursor.getString(8);
		sportSection.stars = cursor.getFloat(9);
		sportSection.stars_total = cursor.getFloat(10);
		sportSection.validSportDuration = cursor.getInt(11);
		sportSection.validSportDuration_max = cursor.getInt(12);
		sportSection.validSportEnergy = cursor.getInt(13);
		sportSection.validSportEnergy_total = cursor.getInt(14);
		sportSection.validSportStartSecond = cursor.getInt(15);
		sportSection.steps_total = cursor.getInt(16);
		sportSection.weight = cursor.getFloat(17);
		sportSection.isFinish = cursor.getInt(18);
		sportSection.isExcess = cursor.getInt(19);
		sportSection.validCount = cursor.getInt(20);

		return sportSection;

	}

	/**
	 * When the day has no section row but has a sportResult row, a partial section is built from
	 * it with only date, energy total, longest valid duration, step total and star total set.
	 */
	public SportSection getLastSection(String date) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			SportSection sportSection = null;
			try {
				db = SensorDB.openDB();
				sportSection = getLastSection(date, db);
				if(sportSection == null){
					SportResultVo vo = getSportResultVo(db, "cdate=?", new String[]{date});
					if(vo != null){
						sportSection = new SportSection();
						sportSection.sportDate = date;
						sportSection.sportEnergy_total = vo.energy;
						sportSection.validSportDuration_max = vo.maxEffectTime;
						// totalStepCount is narrowed to int here.
						sportSection.steps_total = (int) vo.totalStepCount;
						sportSection.stars_total = vo.stars;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
			return sportSection;
		}
	}

	/**
	 * Same lookup as getLastSportTime, fixed to today's formatted date.
	 */
	public int getLastSportSecondForToday() {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int stime = 0;
			try {
				db = SensorDB.openDB();
				cursor = db.rawQuery("select max(stime) from SENSOR_DATA where cdate = ? ",
						new String[] { AppUtil.formatDate2(new Date()) });
				if (cursor.moveToFirst()) {
					stime = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return stime;
		}
	}

	public void saveSportShow(SportShow show) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			try {
				db = SensorDB.openDB();
				// Dispatch by type: 3 and 4 go to saveSedentary (one per day and type), above 4
				// except 9 to saveOtherSportShow (always a new row), and below 3 or exactly 9 to
				// saveSportSectionShow (upsert on day and stime). For example type 5 inserts, type
				// 4 is stored once a day, type 9 upserts.
				if (show.type >= 3 && show.type != 9) {
					if (show.type > 4) {
						saveOtherSportShow(show, db);
					} else {
						saveSedentary(show, db);
					}
				} else {
					saveSportSectionShow(show, db);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * Removes every feed row; package-private, so it is reachable only from this package.
	 */
	void testDelAllSportShow(){
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			try {
				db = SensorDB.openDB();
				db.delete(SensorDB.SportShow.TABLE_NAME, "1 = 1", null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}
	/**
	 * Removes every feed row of one type.
	 */
	void testDelFromType(int type){
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			try {
				db = SensorDB.openDB();
				db.delete(SensorDB.SportShow.TABLE_NAME, "type = ?", new String[]{String.valueOf(type)});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}
	/**
	 * Matches feed rows by day and step count, so every row on that day with the same steps gets
	 * the location.
	 */
	public void updateSportShowLocation(MyMapLocation location,String date,String steps){
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			try {
				db = SensorDB.openDB();
				ContentValues cv  = new ContentValues();
				cv.put("latitude", location.latitude);
				cv.put("longitude", location.longitude);
				db.update(SensorDB.SportShow.TABLE_NAME, cv, "sportDate = ? and steps = ?", new String[]{date,steps});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * Tries an update keyed on day and stime first; only when no row changed does it insert,
	 * adding the key columns to the same values.
	 */
	private void saveSportSectionShow(SportShow show, SQLiteDatabase db) {
		int rows = 0;
		ContentValues cv = new ContentValues();
		cv.put("type", show.type);
		cv.put("text", show.text);
		cv.put("endTime", show.endTime);
		cv.put("validStartTime", show.validStartTime);
		
		// 尝试更新
		rows = db
				.update(SensorDB.SportShow.TABLE_NAME,
						cv,
						"sportDate = ? and stime = ? ",
						new String[] { show.sportDate, show.stime + "" });
		if (rows == 0) {
			// 插入数据
			cv.put("sportDate", show.sportDate);
			cv.put("stime", show.stime);
			// endTime, text and validStartTime are already in cv; putting them again writes the
			// same values.
			cv.put("endTime", show.endTime);
			cv.put("text", show.text);
			cv.put("validStartTime", show.validStartTime);
			db.insert(SensorDB.SportShow.TABLE_NAME, null, cv);
		}
	}

	/**
	 * Always inserts, so calling twice with the same show gives two rows.
	 */
	private void saveOtherSportShow(SportShow show, SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("type", show.type);

		cv.put("sportDate", show.sportDate);
		cv.put("stime", show.stime);
		cv.put("validStartTime", show.validStartTime);
		cv.put("endTime", show.endTime);
		cv.put("steps", show.steps);
		cv.put("hasStar", show.hasStar);
		cv.put("text", show.text);
		cv.put("isRead", show.isRead);
		cv.put("latitude", show.latitude);
		cv.put("longitude", show.longitude);
		db.insert(SensorDB.SportShow.TABLE_NAME, null, cv);

	}

	/**
	 * Returns the day's feed, excluding type 8 rows, newest first by _id. Rows come back with
	 * their stored read flag, and afterwards every row of the day is marked read.
	 */
	public List<SportShow> getSportShowList(String date) {
		synchronized (sensorDAO) {
			List<SportShow> list = new ArrayList<SportShow>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = SensorDB.openDB();
				String[] columns = new String[] { "isRead",
						"latitude", "longitude",
						"sportDate",
						"steps",
						"stime",
						"text",
						"type",
						"hasStar",
						"endTime",
						"validStartTime" };
				cursor = db.query(SensorDB.SportShow.TABLE_NAME, columns,
						"sportDate= ? and type != 8 ",
						new String[] { date }, null, null, "_id desc");
				while (cursor.moveToNext()) {
					SportShow show = new SportShow();
					show.isRead = cursor.getInt(0);
					show.latitude = cursor.getString(1);
					show.longitude = cursor.getString(2);
					show.sportDate = cursor.getString(3);
					show.steps = cursor.getInt(4);
					show.stime = cursor.getInt(5);
					show.text = cursor.getString(6);
					show.type = cursor.getInt(7);
					show.hasStar = cursor.getInt(8);
					show.endTime = cursor.getInt(9);
					show.validStartTime = cursor.getInt(10);
					list.add(show);
				}
				// Runs after the cursor has been fully read, so the returned isRead values reflect
				// the state before this call.
				setReadTag(date, db);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			// Only the returned object changes here: the newest entry always reads as unread to
			// the caller, while the database already holds 1 for it.
			if (list.size() > 0) {
				list.get(0).isRead = 0;
			}
			return list;
		}
	}

	private void setReadTag(String date, SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("isRead", 1);
		db.update(SensorDB.SportShow.TABLE_NAME, cv, "sportDate = ?",
				new String[] { date });
	}

	/**
	 * Saves the show only when no row of the same day and type exists, so a second call on the
	 * same day adds nothing; the save itself is the day-and-stime upsert.
	 */
	private void saveSedentary(SportShow show, SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"select count(*) from " + SensorDB.SportShow.TABLE_NAME
									+ " where sportDate=? and type=?",
									new String[] { show.sportDate,
									show.type + "" });
			if (cursor.moveToFirst()) {
				int result = cursor.getInt(0);
				if(result <= 0){
					saveSportSectionShow(show, db);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, null);
		}
	}

	/**
	 * Counts the day's sections that start no later than ss and have validSportDuration of at
	 * least 5; ss itself counts once it is stored and meets the threshold.
	 */
	public int getSectionNum(SportSection ss) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int num = 0;
			try {
				db = SensorDB.openDB();
				cursor = db.rawQuery("select count(*) from "
						+ SensorDB.SportSection.TABLE_NAME
						+ " where sportDate = ? and otherSportStartSecond <= ? and validSportDuration >= 5",
						new String[] { ss.sportDate,
								ss.otherSportStartSecond + "" });
				if (cursor.moveToFirst()) {
					num = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return num;
		}
	}

	/**
	 * Sum of validSportDuration over the day's sections.
	 */
	public int getValidSportTimeTotal(String date) {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int validSportTime_total = 0;
			try {
				db = SensorDB.openDB();
				cursor = db.rawQuery("select sum(validSportDuration) from "
						+ SensorDB.SportSection.TABLE_NAME
						+ " where sportDate = ? ",
						new String[] { date });
				if (cursor.moveToFirst()) {
					validSportTime_total = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return validSportTime_total;
		}
	}

	/**
	 * Adds a type 8 row for today when each of the three days before today has a type 6 row, today
	 * has no type 8 row yet, and the newest type 8 row is at least three days old. Returns true
	 * only when that row is added.
	 */
	public boolean isThreeDayFinish() {
		synchronized (sensorDAO) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			boolean isFininsh = false;
			boolean isThreeDay = false;
			Calendar c = Calendar.getInstance();
			String cDate = AppUtil.formatDate2(c);
			try {
				db = SensorDB.openDB();

				cursor = db.rawQuery("select count(*) from "
						+ SensorDB.SportShow.TABLE_NAME
						+ " where sportDate = ? and type = ? ", new String[] {
						cDate, "8" });
				if (cursor.moveToFirst()) {
					// Exactly one type 8 row today counts as done, so the method returns false
					// without checking further.
					if (cursor.getInt(0) == 1) {
						isFininsh = true;
					} else {
						isFininsh = false;
					}
				}

				if (!isFininsh) {

					// The first cursor is closed before the variable is reused; the finally block
					// closes only the last one.
					AppUtil.closeDB(cursor, null);
					cursor = db.rawQuery(
							"select sportDate from " + SensorDB.SportShow.TABLE_NAME
									+ " where _id = (select max(_id) from "
									+ SensorDB.SportShow.TABLE_NAME
									+ " where type = 8)",
							null);
					if (cursor.moveToFirst()) {
						String lastDate = cursor.getString(0);
						if (AppUtil.isNotEmpty(lastDate)) {
							try {
								Calendar clastC = Calendar.getInstance();
								// sportDate is read as year in characters 0-4, month in 4-6 and
								// day in 6-8; a string that does not parse is printed, and the
								// three-day check still runs.
								int lastYear = Integer.parseInt(lastDate
										.substring(0, 4));

								int lastMonth = Integer.parseInt(lastDate
										.substring(4, 6));
								int lastDay = Integer.parseInt(lastDate
										.substring(6, 8));
								clastC.set(Calendar.YEAR, lastYear);
								clastC.set(Calendar.MONTH, lastMonth - 1);
								clastC.set(Calendar.DAY_OF_MONTH, lastDay);

								// Days between the newest marker and today, across a new year too.
								// A marker from two days ago gives 2 and blocks a new one; three
								// days ago gives 3 and allows it.
								int num = (int) Math.round((c.getTimeInMillis() - clastC
										.getTimeInMillis()) / (double) AppUtil.DAY_MILLISECOND);

								if (num < 3) {
									// Returns inside the lock; the finally block still closes
									// cursor and database.
									return false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
					// c is moved back one day per pass, so dates holds yesterday, the day before,
					// and three days ago, in that order.
					String[] dates = new String[3];
					for (int i = 0; i < 3; i++) {

						c.add(Calendar.DAY_OF_YEAR, -1);
						dates[i] = AppUtil.formatDate2(c);
						Log.i("连续三天日期", dates[i]);
					}
					AppUtil.closeDB(cursor, null);
					cursor = db.rawQuery(
							"select count(distinct sportDate) from " + SensorDB.SportShow.TABLE_NAME
									+ " where sportDate in "
									+ "(?,?,?) and type = 6 ", dates);
					if (cursor.moveToFirst()) {
						int num = cursor.getInt(0);
						// Counts days, not rows.
						if (num >= 3) {
							isThreeDay = true;
						}
					}
					if (isThreeDay) {
						SportShow ss = new SportShow();

						Calendar now = Calendar.getInstance();
						ss.sportDate = AppUtil.formatDate2(now);
						ss.type = 8;
						// saveSedentary stores the marker only if today has no type 8 row, and its
						// stime stays at the SportShow default.
						saveSedentary(ss, db);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return isThreeDay;
		}
	}

	/**
	 * Sums stars from sportResult over seven dates; the query has seven placeholders, so dates is
	 * expected to hold seven entries. A failure is printed and the total stays 0.
	 */
	public double getWeekStars(String[] dates) {
		synchronized (sensorDAO) {
			
			SQLiteDatabase db = null;
			Cursor cursor = null;
			double total = 0;
			try {
				db = SensorDB.openDB();
				
				cursor = db.rawQuery("select sum(stars) from sportResult where cdate in (?,?,?,?,?,?,?)", dates);
				 if (cursor.moveToFirst()) {
					 total = cursor.getDouble(0);
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				AppUtil.closeDB(cursor, db);
				
			}
			return total;
		}
	}

}
