/*
 * Defines the schema of the friends database and opens it. onCreate builds the five tables friend,
 * match_info, match_invite, match_list and friend_rank. onUpgrade brings older files forward to
 * version 10, the version openDB asks for. Each openDB call builds a new helper, gets a writable
 * handle and begins a transaction that the caller must end.
 */
package com.talledex.zjjk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talledex.zjjk.utils.AppUtil;

/**
 * 好友数据库
 */
public class FriendDB extends SQLiteOpenHelper {
	// 好友
	private static final String FRIEND_SQL_CREATE_TABLE = "create table friend(id INTEGER PRIMARY KEY AUTOINCREMENT,anchiveid text,nickname text,sex BIGINT default 1,headimgurl text,headname text,phone text,isDelete integer default 1);";
	// 比赛
	private static final String MATCH_INFO_SQL_CREATE_TABLE = "create table match_info(id INTEGER PRIMARY KEY AUTOINCREMENT,anchiveid text,match_game_id number,match_game_type integer,match_game_name text,match_game_status integer,time number,isUpload integer default 1,isClose integer default 0);";
	// 谁邀请我
	private static final String MATCH_WHO_INVITE_SQL_CREATE_TABLE = "create table match_invite(id INTEGER PRIMARY KEY AUTOINCREMENT,match_game_id number,anchiveid text,time number,matchType text);";
	// 好友排行榜
	private static final String MATCH_FRIEND_RANK_SQL_CREATE_TABLE = "create table friend_rank(id INTEGER PRIMARY KEY AUTOINCREMENT, anchiveid text,stars text,score number,achvDays number,rank number,time number,longesttime integer default 0,steps integer default 0);";
	// 赛事好友
	private static final String MATCH_FRIEND_SQL_CREATE_TABLE = "create table match_list(id INTEGER PRIMARY KEY AUTOINCREMENT,match_game_id number, anchiveid text,stars text,hit intger default 0 ,time number);";

	public FriendDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(FRIEND_SQL_CREATE_TABLE);
		db.execSQL(MATCH_INFO_SQL_CREATE_TABLE);
		db.execSQL(MATCH_WHO_INVITE_SQL_CREATE_TABLE);
		db.execSQL(MATCH_FRIEND_SQL_CREATE_TABLE);
		db.execSQL(MATCH_FRIEND_RANK_SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each branch takes one old version to 9 or later. From version 5 or lower, tables are
		// dropped and recreated, losing stored rows.
		if (oldVersion <= 5 && newVersion >= 9) {
			// Drops friend plus three tables that the current schema no longer creates, then
			// rebuilds all five current tables from scratch.
			db.execSQL("drop table friend");
			db.execSQL("drop table friend_add");
			db.execSQL("drop table rank_score");
			db.execSQL("drop table rank_friend");

			db.execSQL(FRIEND_SQL_CREATE_TABLE);
			db.execSQL(MATCH_INFO_SQL_CREATE_TABLE);
			db.execSQL(MATCH_WHO_INVITE_SQL_CREATE_TABLE);
			db.execSQL(MATCH_FRIEND_SQL_CREATE_TABLE);
			db.execSQL(MATCH_FRIEND_RANK_SQL_CREATE_TABLE);
		}

		// Adds the columns that version 6 lacks to friend and match_invite. It then creates
		// friend_rank with steps and longesttime already present, so the version 10 branch below
		// is not needed.
		if (oldVersion == 6 && newVersion >= 9) {
			db.execSQL("alter table friend add isDelete integer default 1;");

			db.execSQL("alter table match_invite add match_game_id number;");
			db.execSQL("alter table match_invite add matchType text;");

			db.execSQL(MATCH_FRIEND_RANK_SQL_CREATE_TABLE);
		}

		if (oldVersion == 7 && newVersion >= 9) {
			// Version 7 already has match_invite.match_game_id and friend.isDelete, so only
			// friend_rank and matchType are added.
			db.execSQL(MATCH_FRIEND_RANK_SQL_CREATE_TABLE);
			db.execSQL("alter table match_invite add matchType text;");
		}

		if (oldVersion == 8 && newVersion >= 9) {
			db.execSQL("alter table match_invite add matchType text;");
		}

		// friend_rank created by the branches above already has these columns; from 8 and 9 it
		// gets them here.
		if ((oldVersion == 8 || oldVersion == 9) && newVersion >= 10) {
			db.execSQL("alter table friend_rank add steps integer default 0");
			db.execSQL("alter table friend_rank add longesttime integer default 0");
		}

	}

	/**
	 * 打开数据库并开始事务
	 */
	public static SQLiteDatabase openDB() {
		// The version number 10 makes getWritableDatabase run onCreate for a new file or onUpgrade
		// for an older one before returning.
		FriendDB efdb = new FriendDB(AppUtil.ctx, AppUtil.ROOT_PATH + "friends.db", null, 10);
		SQLiteDatabase db = efdb.getWritableDatabase();
		// The transaction is left open for the caller. Each FriendDAO method hands this handle to
		// AppUtil.closeDB when done.
		db.beginTransaction();
		return db;
	}
}
