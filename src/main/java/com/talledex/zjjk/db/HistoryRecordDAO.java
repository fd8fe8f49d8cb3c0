/*
 * Saves and reads, per month, the days that have exercise history in the exercise_history table.
 * Both methods lock on the instance, open a connection through HistoryRecordDB.openDB, print and
 * swallow any exception, and pass the connection to AppUtil.closeDB in a finally block. Saving
 * replaces the month's rows wholesale rather than merging with them.
 */
package com.talledex.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.entity.HistoryVo;
import com.talledex.zjjk.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecordDAO {

	private static HistoryRecordDAO dao;
	public static HistoryRecordDAO getInstance(){
		
		if(dao == null){
			dao = new HistoryRecordDAO();
		}
		return dao;
	}
	
	/**
	 * 保存某月的运动历史记录
	 * @param list
	 * @param month
	 */
	public void setHistoryRecord(List<HistoryVo> list,String month){
					
		synchronized (this) {
			
			SQLiteDatabase openDB = null;
			
			try {
				
				openDB = HistoryRecordDB.openDB();

				// 删除该月的旧数据
				openDB.delete("exercise_history", "month=?", new String[] { String.valueOf(month) });
				
				for(int i = 0;i<list.size();i++){
					
					ContentValues values = new ContentValues();
					
					HistoryVo vo = list.get(i);
					
					values.put("month", vo.month);
					values.put("day", vo.day);
					openDB.insert("exercise_history", null, values);
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}finally{
				
				AppUtil.closeDB(null, openDB);
			}
		}
		
	}
	
	/**
	 * 查询某月的运动历史记录
	 * @param data
	 * @return
	 */
	public List<HistoryVo> getHistoryRecord(String data){
		
		synchronized (this) {
			
			List<HistoryVo> list = new ArrayList<HistoryVo>();
			SQLiteDatabase openDB = null;
			Cursor cursor = null;
			
			try {
				
				openDB = HistoryRecordDB.openDB();
				// A month with no rows, or any error, yields an empty list, never null.
				cursor = openDB.rawQuery("select month,day from exercise_history where month = ?",
						new String[]{data});
				
				if(cursor!=null){
					
					while(cursor.moveToNext()){
						HistoryVo vo = new HistoryVo();
						vo.month = cursor.getString(0);
						vo.day = cursor.getInt(1);
						list.add(vo);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				
				AppUtil.closeDB(cursor, openDB);
			}

			return list;
		}
	}
	
}
