/*
 * Queues action strings in a local table and hands them out in batches. saveActionCode adds a row
 * with state 0 and a timestamp, getActionCodeBySize claims up to 30 of the oldest unclaimed rows
 * by setting their state to 1, and the caller then either removes that batch with deleteActionCode
 * or puts it back to state 0 with restoreActionCode. Each method locks on the shared instance,
 * opens the database through ActionCodeDB.openDB and passes it to AppUtil.closeDB when done.
 */
package com.talledex.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.vo.ActionCodeVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本地保存actionCode的dao类.
 * 
 */
public class ActionCodeDAO {

	private static ActionCodeDAO actionCodeDao = null;

	private static String lock = "lock";

	// 单例方法,对外统一通过本方法获取dao实例
	public static ActionCodeDAO getinstance() {
		if (actionCodeDao == null) {
			// The second null check inside the lock stops two threads that both passed the first
			// check from each building an instance.
			synchronized (lock) {
				if (actionCodeDao == null) {
					actionCodeDao = new ActionCodeDAO();
				}
			}
		}
		return actionCodeDao;
	}

	// 保存一条actionCode及当前时间
	public void saveActionCode(String action) {
		synchronized (actionCodeDao) {
			SQLiteDatabase db = null;
			try {
				db = ActionCodeDB.openDB(AppUtil.ctx);
				ContentValues values = new ContentValues();
				values.put("action", action);
				// state is left to its column default of 0, so the new row counts as unclaimed.
				values.put("time", AppUtil.formatDateTime(new Date()));
				db.insert("actionCode", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	// 获取30条state=0的记录,并将其state置为1
	public List<ActionCodeVo> getActionCodeBySize() {
		synchronized (actionCodeDao) {
			List<ActionCodeVo> actionCodeList = new ArrayList<ActionCodeVo>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = ActionCodeDB.openDB(AppUtil.ctx);
				// With 45 unclaimed rows, the first call returns the 30 lowest ids and the next
				// call returns the remaining 15.
				String sql = "select action,time,id from actionCode where state=0 order by id limit 30";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					ActionCodeVo actionCode = new ActionCodeVo();
					actionCode.action = cursor.getString(0);
					actionCode.time = cursor.getString(1);
					actionCode.id = cursor.getInt(2);

					ContentValues values = new ContentValues();
					values.put("state", 1);
					// Each row is set to state 1 as it is read, so later calls skip it until
					// restoreActionCode resets it.
					db.update("actionCode", values, " id = ? ",
							new String[] { cursor.getInt(2) + "" });
					actionCodeList.add(actionCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return actionCodeList;
		}
	}

	// 删除列表首尾id范围内的actionCode
	public void deleteActionCode(List<ActionCodeVo> actionCodeVos) {
		synchronized (actionCodeDao) {
			SQLiteDatabase db = null;
			try {
				db = ActionCodeDB.openDB(AppUtil.ctx);
				// Removes every row whose id lies between the first and last entries, so the list
				// must be in id order, as getActionCodeBySize returns it. An empty list makes
				// get(0) throw, and the catch below absorbs that.
				db.delete(
						"actionCode",
						" id >= ? and id <= ? ",
						new String[] { actionCodeVos.get(0).id + "",
								actionCodeVos.get(actionCodeVos.size() - 1).id
										+ "" });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	// 将列表首尾id范围内的数据state还原为0
	public void restoreActionCode(List<ActionCodeVo> actionCodeVos) {
		synchronized (actionCodeDao) {
			SQLiteDatabase db = null;
			try {
				db = ActionCodeDB.openDB(AppUtil.ctx);
				ContentValues values = new ContentValues();
				values.put("state", 0);
				db.update(
						"actionCode",
						values,
						"id >= ? and id <= ?",
						new String[] { actionCodeVos.get(0).id + "",
								actionCodeVos.get(actionCodeVos.size() - 1).id
										+ "" });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}
}
