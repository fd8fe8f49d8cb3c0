/*
 * Saves and reads chat messages in the Chat table of the database from TellUsDB. Every public
 * method opens its own database, already inside a transaction, runs one insert, update or query,
 * and passes its cursor and database to AppUtil.closeDB in finally. Errors are printed only when
 * ProductInfo.IS_DEBUG is set and are otherwise dropped, so the readers fall back to an empty list
 * or a count of 0. isRead marks unread rows with 1: rows saved without it get 1 from the column
 * default, updateIsReadMsg sets every row to 0, and getNotReadMsgCount counts those still at 1.
 */
package com.talledex.zjjk.sunshine.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.entity.ChatVo;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;

import java.util.ArrayList;
import java.util.List;

public class TellUsDAO extends BaseDAO {

	private static TellUsDAO tellUsDao = null;

	/**
	 * 单例模式获取TellUsDAO
	 * 
	 * @return
	 */
	public static TellUsDAO getInstance() {
		if (tellUsDao == null)
			tellUsDao = new TellUsDAO();
		return tellUsDao;
	}

	/**
	 * 保存消息ChatVo
	 * 
	 * @param chat
	 */
	public void saveMessage(ChatVo chat) {
		// Some methods lock tellUsDao and others lock this; when called on the instance from
		// getInstance both are the same object, so all of them exclude each other.
		synchronized (tellUsDao) {
			SQLiteDatabase db = null;
			try {
				db = TellUsDB.openDB();
				ContentValues vs = new ContentValues();
				vs.put("user", chat.user);
				vs.put("message", chat.message);
				vs.put("createtime", chat.time);
				vs.put("isRead", chat.isRead);
				db.insert("Chat", null, vs);
			} catch (Exception e) {
				if (ProductInfo.IS_DEBUG)
					e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 保存消息ChatVo列表
	 * 
	 * @param listChat
	 */
	public void saveMessageList(List<ChatVo> listChat) {
		synchronized (tellUsDao) {
			SQLiteDatabase db = null;
			try {
				db = TellUsDB.openDB();
				// isRead is not put here, so each saved row takes the column default of 1 and
				// counts as unread.
				for (int i = 0; i < listChat.size(); i++) {
					ChatVo chat = listChat.get(i);
					ContentValues vs = new ContentValues();
					vs.put("user", chat.user);
					vs.put("message", chat.message);
					vs.put("createtime", chat.time);
					db.insert("Chat", null, vs);
				}
			} catch (Exception e) {
				if (ProductInfo.IS_DEBUG)
					e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 获取所有消息ChatVo
	 * 
	 * @return
	 */
	public List<ChatVo> getAllMessage() {
		synchronized (this) {
			List<ChatVo> chatList = new ArrayList<ChatVo>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = TellUsDB.openDB();
				// Ordered by the autoincrement id, so messages come back in insertion order, and
				// columns are read in select order.
				cursor = db
						.rawQuery(
								"select user,message,createtime from Chat order by id asc", null);
				while (cursor.moveToNext()) {
					ChatVo chat = new ChatVo();
					chat.user = cursor.getInt(0);
					chat.message = cursor.getString(1);
					chat.time = cursor.getString(2);
					chatList.add(chat);
				}
			} catch (Exception e) {
				if (ProductInfo.IS_DEBUG)
					e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return chatList;
		}
	}

	/**
	 * 更新所有消息为已读状态
	 */
	public void updateIsReadMsg() {
		synchronized (tellUsDao) {
			SQLiteDatabase db = null;
			try {
				db = TellUsDB.openDB();
				ContentValues ctv = new ContentValues();
				ctv.put("isRead", "0");
				// A null where clause updates every row.
				db.update("Chat", ctv, null, null);
			} catch (Exception e) {
				if (ProductInfo.IS_DEBUG)
					e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 获取未读消息总数
	 * 
	 * @return
	 */
	public int getNotReadMsgCount() {
		synchronized (this) {
			int count = 0;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = TellUsDB.openDB();
				cursor = db.rawQuery("select count(*) from Chat where isRead = '1'", null);
				// count(*) yields exactly one row, so the loop reads it once.
				while (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				if (ProductInfo.IS_DEBUG)
					e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return count;
		}
	}
}
