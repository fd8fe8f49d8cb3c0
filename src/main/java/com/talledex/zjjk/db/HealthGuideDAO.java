/*
 * Stores and reads rows of the GUIDE table in the database that HealthGuideDB.openDB opens,
 * covering both advice items and pushed messages. Each method that touches the database locks on
 * the singleton from getInstance, opens a fresh connection with a transaction already begun, and
 * passes cursor and connection to AppUtil.closeDB in a finally block. Rows are split by
 * GUIDE_TYPE: types 21 and up are read as message types, while getTodayGuides keeps types below
 * 22. The isRead column is 1 for unread and 0 for read; the savers write 1 and updateMessage
 * writes 0. Both savers prune old rows after writing, one at 30 days and the other at 365.
 */
package com.talledex.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.vo.GuidDay;
import com.talledex.zjjk.vo.GuidDays;
import com.talledex.zjjk.vo.GuideVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康管家 数据接入类
 */
public class HealthGuideDAO extends BaseDAO {
	/**
	 * Lazily created singleton that every database method synchronizes on; the constructor is
	 * private, so any instance comes from getInstance and this is already set whenever an instance
	 * method locks on it.
	 */
	private static HealthGuideDAO dao;

	private static final String lock = "lock";

	/**
	 * The outer check skips locking once the instance exists; the inner check stops two threads
	 * that both saw null from each building one.
	 */
	public static HealthGuideDAO getInstance() {
		if (dao == null) {
			synchronized (lock) {
				if (dao == null) {
					dao = new HealthGuideDAO();
				}
			}
		}
		return dao;
	}

	private HealthGuideDAO() {
	}

	/**
	 * 查询当前数据库中所有所有建议项类型以及数量 返回值：key 表示类型 value 表示数量
	 */
	public Map<String, Integer> queryCount() {

		Map<String, Integer> map = new HashMap<String, Integer>(10);
		synchronized (dao) {
			SQLiteDatabase db = HealthGuideDB.openDB();
			Cursor cursor = null;
			try {
				cursor = db
						.rawQuery(
								"select GUIDE_TYPE,COUNT(1) from GUIDE GROUP BY GUIDE_TYPE",
								null);
				// An empty table returns the empty map.
				if (!cursor.moveToFirst()) {
					return map;
				}
				do {
					String key = cursor.getString(0);
					int i = cursor.getInt(1);
					
					// GROUP BY yields one row per type, so the earlier value is normally absent
					// and the count is stored as read; for example, rows of types 3, 3 and 5 give
					// {3=2, 5=1}, keyed by the type as text.
					Integer integer = map.get(key);
					
					if(integer==null){
						integer = 0;
					}
					
					i += integer;
					
					map.put(key, i);
				} while (cursor.moveToNext());
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			
		}
		return map;
	}

	/**
	 * 通过类型 查询建议项的值
	 * 
	 * @param type
	 *            :建议项类型
	 * @return 该类型建议项的集合
	 */
	public List<GuideVo> query(String type) {
		String where = "GUIDE_TYPE=?";
		// The type is bound as a parameter, so it never becomes part of the SQL text.
		String[] wParams = new String[] { type };
		return query(where, wParams);
	}

	/**
	 * 条件查询
	 * 
	 * @param where
	 *            sql where 语句
	 * @param wParams
	 *            where语句 参数
	 * @return
	 */
	public List<GuideVo> query(String where, String[] wParams) {
		List<GuideVo> list = new ArrayList<GuideVo>();
		synchronized (dao) {
			SQLiteDatabase db = HealthGuideDB.openDB();
			Cursor cursor = null;
			try {
				// The where text is inserted verbatim into the statement and its ? placeholders
				// take wParams in order, so their counts must match; newest rows come first
				// because AUTOINCREMENT ids only grow.
				cursor = db
						.rawQuery(
								"select GUIDE_TYPE,GUIDE_TEXT,CREATE_TIME from GUIDE where "
										+ where + " ORDER BY id desc", wParams);
				if (!cursor.moveToFirst()) {
					return list;
				}
				do {
					GuideVo dto = new GuideVo();
					dto.type = cursor.getInt(0);
					dto.text = cursor.getString(1);
					// CREATE_TIME holds epoch milliseconds, as both savers write it.
					dto.createTime = new Date(cursor.getLong(2));
					list.add(dto);
				} while (cursor.moveToNext());
			}finally{
				AppUtil.closeDB(cursor, db);
			}
		}
		return list;
	}

	/**
	 * Column order matches the five values bound in save(int, String).
	 */
	private static final String SQL_INSERT = "insert into GUIDE"
			+ "(GUIDE_TYPE,GUIDE_TEXT,CREATE_TIME,time,isRead)" + "values(?,?,?,?,?)";

	/**
	 * 保存建议项
	 */
	public void save(int type, String text) {
		synchronized (dao) {
			SQLiteDatabase db = HealthGuideDB.openDB();
			try {
				// The type is stored as text, isRead 1 marks the new item unread, and time gets
				// AppUtil.formatDate2 of now, the per-day value that getGuidDays groups on.
				db.execSQL(SQL_INSERT, new Object[] { type + "", text,
						new Date().getTime(),AppUtil.formatDate2(new Date()),1});
				// 只保存最近30天的数据
				Calendar calendar = Calendar.getInstance();
				// Cut-off is now minus 30 days in millis; older rows of every type are deleted,
				// not only the type just saved.
				calendar.add(Calendar.DAY_OF_YEAR, -30);
				String sql = "delete from GUIDE where create_time<?";
				db.execSQL(sql, new Object[] { calendar.getTimeInMillis() });
			}finally{
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 获得多个消息类型
	 * */
	public List<Map<String, Object>> getTypeList() {

		synchronized (dao) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			SQLiteDatabase db = HealthGuideDB.openDB();
			Cursor cursor = null;

			try {
				// Returns distinct pairs of type and label for message types 21 and up, so a type
				// stored under two labels yields two entries.
				cursor = db
						.rawQuery(
								"select distinct GUIDE_TYPE,typeString from GUIDE where guide_type >= 21 ORDER BY id ",
								null);
				if (!cursor.moveToFirst()) {
					return list;
				}
				do {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("type", cursor.getInt(0));
					map.put("typeString", cursor.getString(1));
					list.add(map);
				} while (cursor.moveToNext());
			}finally{
				AppUtil.closeDB(cursor, db);
			}
			return list;
		}
	}

	/**
	 * 通过类型 查询建议项的值
	 * 
	 * @param type
	 *            :建议项类型
	 * @return 该类型建议项的集合
	 */
	public List<GuideVo> queryCommunityInfo(int type) {
		String where = "GUIDE_TYPE=?";
		// Unlike query(String), the int type is turned into its decimal string for binding.
		String[] wParams = new String[] { String.valueOf(type) };
		return queryCommunityInfo(where, wParams);
	}

	/**
	 * 条件查询
	 * 
	 * @param where
	 *            sql where 语句
	 * @param wParams
	 *            where语句 参数
	 * @return
	 */
	private List<GuideVo> queryCommunityInfo(String where, String[] wParams) {
		// Stays null when no row matches or the query throws, since exceptions are printed and
		// swallowed; callers must expect null rather than an empty list.
		List<GuideVo> list = null;
		synchronized (dao) {
			SQLiteDatabase db = HealthGuideDB.openDB();
			Cursor cursor = null;
			try {
				// topTime is 0 unless setTop stored a time, so the most recently pinned rows sort
				// first, then the newest id.
				cursor = db
						.rawQuery(
								"select GUIDE_TYPE,GUIDE_TEXT,CREATE_TIME,id,title,topTime from GUIDE where "
										+ where
										+ " ORDER BY topTime desc,id desc",
								wParams);
				if (!cursor.moveToFirst()) {
					return list;
				}
				list = new ArrayList<GuideVo>();
				do {
					GuideVo dto = new GuideVo();
					dto.type = cursor.getInt(0);
					dto.text = cursor.getString(1);
					// Kept as raw millis in cTime, whereas query converts it to a Date.
					dto.cTime = cursor.getLong(2);
					dto.id = cursor.getLong(3);
					dto.title = cursor.getString(4);
					dto.topTime=cursor.getLong(5);
					list.add(dto);
				} while (cursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
		}
		return list;
	}

	/**
	 * 查询收藏项信息
	 * */
	public List<GuideVo> queryFavorites() {
		// Reads the favorites flag that addFavorites sets, a separate column from the isCollect
		// flag used by collectMsg and getGuidDays.
		String where = "favorites = ?";
		String[] wParams = new String[] { "1" };
		return queryCommunityInfo(where, wParams);
	}

	/**
	 * 置顶消息
	 * */
	public void setTop(long id) {

		synchronized (dao) {
			SQLiteDatabase db = HealthGuideDB.openDB();
			try {
				Calendar cal = Calendar.getInstance();

				ContentValues values = new ContentValues();
				String[] arr = new String[] { String.valueOf(id) };

				// Pinning stores the current time, so a later pin outranks earlier ones in
				// queryCommunityInfo's order; errors are printed and swallowed.
				values.put("topTime", cal.getTimeInMillis());
				String where = "id = ? ";
				db.update("GUIDE", values, where, arr);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 添加收藏
	 * */
	public void addFavorites(long id) {
		synchronized (dao) {
			SQLiteDatabase db = HealthGuideDB.openDB();
			try {
				ContentValues values = new ContentValues();
				String[] arr = new String[] { String.valueOf(id) };

				// Only ever sets the flag to 1; no method here clears it.
				values.put("favorites", 1);
				String where = "id = ? ";
				db.update("GUIDE", values, where, arr);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}

		}
	}

	/**
	 * 删除消息
	 * */
	public void del(long id) {

		synchronized (dao) {
			SQLiteDatabase db = HealthGuideDB.openDB();
			try {
				String[] arr = new String[] { String.valueOf(id) };
				String where = "id = ? ";
				// An id that matches no row deletes nothing and raises no error.
				db.delete("GUIDE", where, arr);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}



	/**
	 * 保存建议项
	 * */
	public void save(GuideVo guide) {
		synchronized (dao) {

			SQLiteDatabase writableDatabase = null;

			try {

				writableDatabase = HealthGuideDB.openDB();

				ContentValues values = new ContentValues();

				values.put("GUIDE_TYPE", guide.type);

				values.put("GUIDE_TEXT", guide.text);

				values.put("CREATE_TIME", guide.cTime);

				values.put("typeString", guide.typeString);

				values.put("title", guide.title);
				
				// New rows start unread.
				values.put("isRead", 1);

				values.put("time", guide.time);

				// Type 92 keeps one row per time value: a row with the same time is updated in
				// place, otherwise a new row is inserted.
				if (guide.type == 92){
					Cursor cursor = writableDatabase
							.rawQuery(
									"select * from GUIDE where GUIDE_TYPE = ? and time = ?",
									new String[] { "92",guide.time });
					if (cursor.moveToFirst()) {
						// Removing these keeps the key columns and the row's read state, so an
						// update overwrites only text, create_time, typeString and title.
						values.remove("GUIDE_TYPE");
						values.remove("time");
						values.remove("isRead");
						writableDatabase.update("guide", values,
								"GUIDE_TYPE = ? and time = ?", new String[] {
										String.valueOf(guide.type), guide.time });
					} else {
						writableDatabase.insert("guide", null, values);
					}
					cursor.close();
				}else{
					
					writableDatabase.insert("guide", null, values);
				}	
				// 只保存最近一年的数据
				Calendar calendar = Calendar.getInstance();
				// Same pruning as save(int, String) but with a 365-day window; a later call to the
				// other saver still removes rows older than 30 days.
				calendar.add(Calendar.DAY_OF_YEAR, -365);
				String sql = "delete from GUIDE where create_time<?";
				writableDatabase.execSQL(sql,
						new Object[] { calendar.getTimeInMillis() });
			} finally {
				AppUtil.closeDB(null, writableDatabase);
			}

		}
	}

	/**
	 * 获取全部今天的健康管家建议
	 */
	public List<String> getTodayGuides() {
		synchronized (dao) {
			SQLiteDatabase db = HealthGuideDB.openDB();
			Cursor cursor = null;

			List<String> guides = new ArrayList<String>();
			try {
				Calendar beginDay = Calendar.getInstance();

				// After AppUtil.clearHMS adjusts beginDay, its millis become the strict lower
				// bound on CREATE_TIME.
				AppUtil.clearHMS(beginDay);

				// Both bounds are passed as strings; only types below 22 are read.
				cursor = db
						.rawQuery(
								"select GUIDE_TEXT,CREATE_TIME,GUIDE_TYPE from GUIDE where CREATE_TIME > ? and GUIDE_TYPE < ? ORDER BY id desc",
								new String[] { beginDay.getTimeInMillis()
										+ "", String.valueOf(22) });

				// Returns null, not an empty list, when nothing matches; a list can still come
				// back empty if every text is null or empty.
				if (!cursor.moveToFirst()) {
					return null;
				}
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				do {
					String text = cursor.getString(0);
					Date d = new Date(cursor.getLong(1));
					long cTime = cursor.getLong(1);
					String type = cursor.getInt(2) + "";
					String dateStr = format.format(d);// 将日期格式转换为小时和分钟表示
					if (text != null && !text.equals("")) {
						// Packs four fields with / between them: a row with text walk, type 3,
						// created at 09:05 becomes 09:05/walk/3/ followed by its millis.
						text = dateStr + "/" + text + "/" + type + "/" + cTime;
						guides.add(text);
					}
				} while (cursor.moveToNext());
			}finally{
				AppUtil.closeDB(cursor, db);
			}

			return guides;
		}
	}

	/**
	 * 获取全部健康管家建议
	 */
	public List<GuideVo> getGuides() {

		synchronized (dao) {
			SQLiteDatabase db = HealthGuideDB.openDB();
			Cursor cursor = null;

			List<GuideVo> guides = new ArrayList<GuideVo>();
			try {
				Calendar beginDay = Calendar.getInstance();

				AppUtil.clearHMS(beginDay);

				cursor = db
						.rawQuery(
								"select GUIDE_TEXT,CREATE_TIME,GUIDE_TYPE from GUIDE ORDER BY id desc",
								null);

				// Like getTodayGuides, an empty table returns null.
				if (!cursor.moveToFirst()) {
					return null;
				}

				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				do {
					String text = cursor.getString(0);
					Date d = new Date(cursor.getLong(1));
					long cTime = cursor.getLong(1);
					String type = cursor.getInt(2) + "";

					String dateStr = format.format(d);// 将日期格式转换为小时和分钟表示

					// Rows whose text is null or empty are skipped.
					if (text != null && !text.equals("")) {
						GuideVo vo = new GuideVo();
						// strTime holds only HH:mm, so rows from different days can share a label;
						// cTime keeps the full instant.
						vo.strTime = dateStr;
						vo.text = text;
						vo.type = Integer.parseInt(type);
						vo.cTime = cTime;
						guides.add(vo);
					}
				} while (cursor.moveToNext());
			}finally{
				AppUtil.closeDB(cursor, db);
			}
			return guides;
		}
	}
	
	/**
	 * 获取多个推送消息未读的条数的总数
	 * */
	public int getNewMessageCount(){
		
		synchronized(dao){
		SQLiteDatabase db = HealthGuideDB.openDB();
		Cursor cursor= null;
		int count=0;
		try{
			 // count(*) always yields exactly one row, so the loop reads it once; only unread rows
			 // of message types 21 and up are counted.
			 cursor = db.rawQuery("select count(*) from GUIDE where  GUIDE_TYPE >= ? and isRead = 1",new String[]{String.valueOf(21)});
			
			while(cursor.moveToNext()){
				
				count = cursor.getInt(0);
			}
		}finally{
			
			AppUtil.closeDB(cursor,db);
		}
	
		return count;
		}
	}
	
	/**
	 * 获取未读的条数的总数
	 * */
	public int getCount(){
		
		synchronized(dao){
		SQLiteDatabase db = HealthGuideDB.openDB();
		Cursor cursor= null;
		int count=0;
		try{
			 // Counts unread rows of every type.
			 cursor = db.rawQuery("select count(*) from GUIDE where  isRead = 1",null);
			
			while(cursor.moveToNext()){
				
				count = cursor.getInt(0);
			}
		}finally{
			
			AppUtil.closeDB(cursor,db);
		}
	
		return count;
		}
	}
	
	/**
	 * 更新未读状态
	 * */
	public void updateMessage(String id){
		synchronized (dao) {
			SQLiteDatabase db = HealthGuideDB.openDB();
			try{
			// Marks one row read; the text '0' is stored as the integer 0 through SQLite's column
			// affinity.
			db.execSQL("update guide set isRead = '0' where id = ?", new Object[] { id });
			}finally{
				AppUtil.closeDB(null, db);
			}
		}
		
	}
	
	/**
	 * 更新全部群提醒为已读状态
	 * */
	public void updateMessage(){
		synchronized (dao) {
			SQLiteDatabase db = HealthGuideDB.openDB();
			try{
			// Marks every unread row read, across all types.
			db.execSQL("update guide set isRead = '0' where isRead = '1' ");
			}finally{
				AppUtil.closeDB(null, db);
			}
		}
		
	}
	
	/**
	 * 获得多个消息类型及其未读数
	 * */
	public List<Map<String, Object>> getTypeListCount() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		synchronized (dao) {
	
			SQLiteDatabase db = HealthGuideDB.openDB();
			Cursor cursor = null;
			try {
				// One map per message type that has unread rows; types with none are absent rather
				// than listed with zero.
				cursor = db
						.rawQuery("select GUIDE_TYPE,count(GUIDE_TYPE) from GUIDE where guide_type >= 21 and isRead =1 GROUP BY GUIDE_TYPE ORDER BY id ",	null);
				while (cursor.moveToNext()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("type", cursor.getInt(0));
					map.put("count", cursor.getInt(1));
					list.add(map);
				}
			}finally{
				AppUtil.closeDB(cursor, db);
			}
		}
		return list;
	}

	/**
	 * 获得最近30天的消息集合
	 * */
	public List<GuidDays> getGuidDays(int isCollect) {

		synchronized (dao) {
			List<GuidDays> list = new ArrayList<GuidDays>();
			SQLiteDatabase db = HealthGuideDB.openDB();
			Cursor cursor = null;
			Cursor cursorName = null;
			try {
				// Picks up to 30 distinct time values, ordered descending as text; days with no
				// rows are not among them.
				cursor = db.rawQuery("select distinct time from GUIDE ORDER BY time desc LIMIT 30", null);

				if (!cursor.moveToFirst()) {
					return list;
				}

				Calendar calendar = null;
				do {
					GuidDays quDays = new GuidDays();

					String timeString = cursor.getString(0);// 获取时间

					// A single row with null time ends the whole call with null; updateTime fills
					// those values and so should run first.
					if (timeString == null) {
						return null;
					}
					calendar = Calendar.getInstance();
					calendar.setTime(AppUtil
							.parseDateYYYYMMDD(timeString));

					quDays.year = calendar.get(Calendar.YEAR) + "年";
					// Calendar.MONTH is zero-based, hence the +1: month index 0 and day 5 give
					// 1月5日.
					quDays.monthDay = (calendar.get(Calendar.MONTH) + 1)+ "月" + calendar.get(Calendar.DAY_OF_MONTH)+ "日";

					// Closes the previous day's cursor before the variable is reused for the next
					// query.
					AppUtil.closeDB(cursorName,null);
					// With isCollect 1 only the day's collected rows are read; any other value
					// reads all of that day's rows.
					if(isCollect==1){
						cursorName = db.rawQuery("select GUIDE_TEXT,isCollect,id,GUIDE_TYPE,create_time,title from GUIDE where isCollect = ? and time = ? ORDER BY create_time desc",new String[] { isCollect + "",timeString });
					}else{
						cursorName = db.rawQuery("select GUIDE_TEXT,isCollect,id,GUIDE_TYPE,create_time,title  from GUIDE where time = ? ORDER BY create_time desc",new String[] { timeString });
					}
					
					while (cursorName.moveToNext()) {
						GuidDay quDay = new GuidDay();
						quDay.msg = cursorName.getString(0);// 消息
						// Any stored value other than 1 counts as not collected.
						quDay.isCollect = cursorName.getInt(1) == 1 ? true
								: false;// 是否收藏
						quDay.id = cursorName.getInt(2);
						quDay.titleId = cursorName.getInt(3);
						
						quDay.time = AppUtil.formatHHmm(new Date(cursorName.getLong(4)));

						quDay.title = cursorName.getString(5);//标题
						quDays.guidList.add(quDay);
					}
					// Days left with no rows, for example no collected items under the filter, are
					// left out.
					if (quDays.guidList.size() > 0) {
						list.add(quDays);
					}
				} while (cursor.moveToNext());
			}finally{
				// The inner cursor is closed on its own; the connection is closed once, together
				// with the outer cursor.
				AppUtil.closeDB(cursorName, null);
				AppUtil.closeDB(cursor, db);
			}
			return list;
		}
	}

	/**
	 * 收藏、取消收藏
	 * 
	 * @param id
	 * @param isCollect
	 */
	public void collectMsg(int id, int isCollect) {
		synchronized (dao) {
			SQLiteDatabase db = HealthGuideDB.openDB();
			try {
				// Both arguments are ints joined into the SQL; isCollect is written as given, so 1
				// collects and 0 uncollects as getGuidDays reads it.
				db.execSQL("update guide set isCollect = " + isCollect
						+ " where id = " + id);
			}finally{
				AppUtil.closeDB(null, db);
			}
		}

	}
	
	/**
	 * 补全为空的time字段
	 */
	public void updateTime(){
		
		synchronized(dao){
		SQLiteDatabase db = HealthGuideDB.openDB();
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("select id,create_time,time from GUIDE", null);
			while(cursor.moveToNext()){
				int id = cursor.getInt(0);
				long createTime = cursor.getLong(1);
				String time = cursor.getString(2);
				// Only rows without a time are filled, from their create_time formatted by
				// AppUtil.formatDate2, so getGuidDays can group them by day.
				if(time==null){
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(createTime);
					ContentValues cv = new ContentValues();
					cv.put("time", AppUtil.formatDate2(c));
					db.update("GUIDE", cv, " id = ? ", new String[]{id+""});
				}
			}
		}finally{
			AppUtil.closeDB(cursor, db);
		}
	}
}
}
