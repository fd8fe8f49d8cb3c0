/*
 * Saves and looks up questionnaire answers in the feedback database, keyed by creation time. Both
 * methods lock on the same DB_LOCK string and close the database from FeedBackDB.openDB in
 * finally.
 */
package com.talledex.zjjk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.vo.FeedBackVo;

import java.util.Calendar;

public class FeedBackDAO extends BaseDAO {

	private static final String DB_LOCK = "FEEDBACK_DB_LOCK";

	/**
	 * 保存历史问卷记录
	 * 
	 * @param vo
	 *            问卷VO
	 */
	public static void save(FeedBackVo vo) {

		synchronized (DB_LOCK) {
			SQLiteDatabase db = FeedBackDB.openDB();
			try {
				// 核查是否存在数据
				Cursor cr = db.rawQuery(
						"select count(1) from FEEDBACK where create_time=?",
						new String[] { vo.creatTime + "" });
				try {
					// Returning here still runs both finally blocks, closing the cursor and then
					// the database.
					if (cr.moveToFirst() && cr.getInt(0) > 0) {
						// 存在数据直接返回
						return;
					}
				} catch (Exception e) {
					// 核查失败时继续插入
				} finally {
					closeCursor(cr);
				}
				StringBuilder sb = new StringBuilder();
				int N = vo.list.size();
				// Each answer's first three fields are joined by "-" and the answers by "/"; for
				// example {1,2,a} and {3,4,b} become "1-2-a/3-4-b".
				for (int i = 0; i < N; i++) {
					String[] op = vo.list.get(i);
					if (i == 0) {
						sb.append(op[0] + "-" + op[1] + "-" + op[2]);
					} else {
						sb.append("/" + op[0] + "-" + op[1] + "-" + op[2]);
					}
				}
				db.execSQL(
						"insert into FEEDBACK(create_time,Q_ID,Q_TYPE,OPTION)values(?,?,?,?)",
						new Object[] { Long.parseLong(vo.creatTime),
								Integer.parseInt(vo.qid), vo.qtype,
								sb.toString() });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 根据创建时间查询历史问卷记录
	 * 
	 * @param creattime
	 * @return
	 */
	public static FeedBackVo getFeedBackByCreatTime(String creattime) {
		synchronized (DB_LOCK) {
			SQLiteDatabase db = FeedBackDB.openDB();
			Cursor cr = null;
			try {
				Calendar begin = Calendar.getInstance();
				AppUtil.clearHMS(begin);
				// Unlike save, errors are not caught here; they reach the caller after the finally
				// block closes the cursor and database.
				cr = db.rawQuery(
						"select create_time,Q_ID,Q_TYPE,OPTION from FEEDBACK where create_time=?",
						new String[] { creattime });
				if (cr.moveToFirst()) {
					FeedBackVo vo = null;
					do {
						vo = new FeedBackVo();
						vo.creatTime = cr.getLong(0) + "";
						vo.qid = cr.getInt(1) + "";
						vo.qtype = cr.getString(2);
						vo.option = cr.getString(3);
					} while (cr.moveToNext());
					// Each row is read in turn into a fresh vo, so the returned one holds the last
					// matching row.
					return vo;
				} else {
					return null;
				}
			} finally {
				AppUtil.closeDB(cr, db);
			}
		}
	}
}
