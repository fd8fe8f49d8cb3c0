/*
 * Creates the chat.db database under AppUtil.ROOT_PATH for TellUsDAO. A new file gets the Chat
 * table, with isRead defaulting to 1, and one welcome message from user 0. A file at version 1
 * gets the isRead column added on the upgrade to 2. openDB always opens at version 2 and starts a
 * transaction before returning.
 */
package com.talledex.zjjk.sunshine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talledex.zjjk.entity.ChatVo;
import com.talledex.zjjk.utils.AppUtil;

import java.util.Calendar;

public class TellUsDB extends SQLiteOpenHelper {

	public static final String DB_NAME = "chat.db";

	public TellUsDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE Chat(id INTEGER PRIMARY KEY AUTOINCREMENT,user number(1),message TEXT,createtime TEXT,isRead number(1)  default 1 );");

		ContentValues vs = new ContentValues();
		ChatVo chat = new ChatVo();
		chat.user = 0;
		chat.message = "您好！感谢您使用\"阳光星运动\"产品，您在使用中有什么想法可以告诉我们哦！我们很期待您的建议！";
		// createtime holds epoch milliseconds stored as text.
		chat.time = String.valueOf(Calendar.getInstance().getTimeInMillis());
		vs.put("user", chat.user);
		vs.put("message", chat.message);
		vs.put("createtime", chat.time);
		db.insert("Chat", null, vs);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("alter table Chat add isRead number(1) default 1");
		}
	}

	/**
	 * Being static synchronized, calls from different threads take the class lock one at a time.
	 */
	public static synchronized SQLiteDatabase openDB() {
		SQLiteDatabase db = new TellUsDB(AppUtil.ctx, AppUtil.ROOT_PATH
				+ DB_NAME, null, 2).getWritableDatabase();
		db.beginTransaction();
		return db;
	}
}
