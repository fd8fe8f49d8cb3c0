/*
 * Defines and opens a SQLite database with two tables. bloodSugar holds one reading per row, and
 * no two rows may share the same mdate and mtime. weightAndHbalc holds weight, hbalc, sbp and dbp
 * values per mdate. openDB opens the file at schema version 2 with a transaction already begun,
 * and onUpgrade brings a version 1 file up to that schema. insertTestData writes a fixed series of
 * bloodSugar rows into whatever handle it is given.
 */
package com.talledex.zjjk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talledex.zjjk.utils.AppUtil;

/**
 * 用户测体征值本地管理对象类
 */
public class BaseCheckDB extends SQLiteOpenHelper {

	/**
	 * Used as the database file name and appended to AppUtil.ROOT_PATH in openDB.
	 */
	public static final String tag = "baseCheck.db";

	public BaseCheckDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite assigns column types by affinity. decimal(4,2) gets NUMERIC affinity and its
		// precision is not enforced, and mdate's declared type bitint contains INT, so it gets
		// INTEGER affinity. Because of UNIQUE (mdate,mtime), a plain insert of a second reading
		// with an mdate and mtime already present fails with a constraint error.
		db.execSQL("create table bloodSugar("
				+ "id integer primary key autoincrement,"
				+ "mark integer,"
				// 0=空白 1=早餐前，2=早餐后,3=午餐前，4=午餐后,5=晚餐前 6=晚餐后
				+ "bValue decimal(4,2)," + "mdate  bitint,"
				+ "mtime text,UNIQUE (mdate,mtime)" + ");");
		// This table has no unique key, so several rows may share one mdate. The fresh schema
		// already includes sbp and dbp, which matches what onUpgrade adds to older files.
		db.execSQL("create table weightAndHbalc("
				+ "id integer primary key autoincrement," + "mdate bitint,"

				+ "weight integer," + "hbalc double,"
				+ "sbp integer," + "dbp integer,"
				// 单位，0=公斤，1=斤
				+ "isWeight int default 1" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the exact step from version 1 to 2 is handled, and any other pair leaves the schema
		// as it is. Because openDB always asks for version 2, a version 1 file passes through here
		// once. Its existing rows get null in the new sbp and dbp columns, since neither column
		// has a default.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("alter table weightAndHbalc add sbp integer;");
			db.execSQL("alter table weightAndHbalc add dbp integer;");
		}
	}

	// 打开数据库并开启事务
	public static SQLiteDatabase openDB() {
		// A new helper is built on each call. The version 2 passed here makes SQLiteOpenHelper run
		// onCreate for a missing file, or onUpgrade for a version 1 file, before it returns the
		// writable handle.
		SQLiteDatabase db = new BaseCheckDB(AppUtil.ctx, AppUtil.ROOT_PATH
				+ tag, null, 2).getWritableDatabase();
		// The transaction is begun before the handle is returned, so the caller's writes stay
		// uncommitted until the caller marks the transaction successful and ends it.
		db.beginTransaction();
		return db;
	}

	/**
	 * Writes 89 fixed bloodSugar rows through execSQL in fifteen blocks, one per mdate value. The
	 * first block has marks 2 to 6 and each later block has marks 1 to 6, always at the same six
	 * mtime values. Within a block every mtime differs, so the UNIQUE (mdate,mtime) rule holds. A
	 * second run on the same table throws at its very first insert, because execSQL does not skip
	 * conflicts. On a table that has never held rows, the ids run from 1 to 89.
	 */
	private void insertTestData(SQLiteDatabase db) {

		// 20120905
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,5.9,20120905,'09:00'); ");
		// In every block mark rises with mtime: mark 2 goes with 09:00, 3 with 11:00, 4 with
		// 14:00, 5 with 17:30 and 6 with 20:00.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,4.8,20120905,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,5.6,20120905,'14:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,4.8,20120905,'17:30'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,5.7,20120905,'20:00'); ");

		// 20120906
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,3.8,20120906,'06:00'); ");
		// This block has the widest spread in the series, from 1.3 to 15.7, and the same six
		// values appear again in two later blocks.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,8.8,20120906,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,1.3,20120906,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,9.5,20120906,'14:00'); ");
		// Readings above 10, such as 10.1 here and 15.7 below, still fit decimal(4,2), which
		// allows two digits on each side of the point.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,10.1,20120906,'17:30');");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,15.7,20120906,'20:00');");

		// 20120907
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,5.8,20120907,'06:00'); ");
		// These six values appear again, unchanged and in the same mark order, six blocks further
		// down.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,6.8,20120907,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,5.3,20120907,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,6.5,20120907,'14:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,5.1,20120907,'17:30'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,6.7,20120907,'20:00'); ");

		// 20120908
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,5.8,20120908,'06:00'); ");
		// The block nine further down repeats these six values exactly.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,7.8,20120908,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,3.3,20120908,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,6.5,20120908,'14:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,3.1,20120908,'17:30'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,8.7,20120908,'20:00'); ");

		// 20120909
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,1.8,20120909,'06:00'); ");
		// This block's values, from 1.8 up to 9.7, appear again unchanged nine blocks further
		// down.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,3.8,20120909,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,6.3,20120909,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,7.5,20120909,'14:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,5.1,20120909,'17:30'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,9.7,20120909,'20:00'); ");

		// 20120910
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,2.8,20120910,'06:00'); ");
		// These values come back unchanged six blocks further down.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,3.8,20120910,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,6.3,20120910,'11:00'); ");
		// This statement has no trailing semicolon but still runs, since execSQL takes a single
		// statement and the semicolon is optional.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,10.5,20120910,'14:00') ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,9.1,20120910,'17:30'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,9.7,20120910,'20:00'); ");

		// 20120911
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,3.8,20120911,'06:00'); ");
		// For marks 2 to 6, this block repeats the first block's five values and adds a 3.8
		// reading at mark 1. The whole block recurs three blocks later.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,5.9,20120911,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,4.8,20120911,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,5.6,20120911,'14:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,4.8,20120911,'17:30'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,5.7,20120911,'20:00'); ");

		// 20120912
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,3.8,20120912,'06:00'); ");
		// Same six values as the second block, and the series repeats them once more in its last
		// block.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,8.8,20120912,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,1.3,20120912,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,9.5,20120912,'14:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,10.1,20120912,'17:30');");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,15.7,20120912,'20:00');");

		// 20120913
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,5.8,20120913,'06:00'); ");
		// Same values as the third block, mark for mark.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,6.8,20120913,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,5.3,20120913,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,6.5,20120913,'14:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,5.1,20120913,'17:30'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,6.7,20120913,'20:00'); ");

		// 20120914
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,3.8,20120914,'06:00'); ");
		// Same values as the seventh block, three blocks above.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,5.9,20120914,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,4.8,20120914,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,5.6,20120914,'14:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,4.8,20120914,'17:30'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,5.7,20120914,'20:00'); ");

		// 20120915
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,4.9,20120915,'06:00'); ");
		// The only block whose set of six values appears nowhere else in the series.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,6.0,20120915,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,3.9,20120915,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,5.5,20120915,'14:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,4.1,20120915,'17:30'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,7.7,20120915,'20:00'); ");

		// 20120916
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,2.8,20120916,'06:00'); ");
		// Same values as the sixth block, including the 10.5 reading at mark 4.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,3.8,20120916,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,6.3,20120916,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,10.5,20120916,'14:00');");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,9.1,20120916,'17:30'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,9.7,20120916,'20:00'); ");

		// 20120917

		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,5.8,20120917,'06:00'); ");
		// Same values as the fourth block, nine blocks above.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,7.8,20120917,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,3.3,20120917,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,6.5,20120917,'14:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,3.1,20120917,'17:30'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,8.7,20120917,'20:00'); ");

		// 20120918
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,1.8,20120918,'06:00'); ");
		// Same values as the fifth block, from 1.8 at mark 1 to 9.7 at mark 6.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,3.8,20120918,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,6.3,20120918,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,7.5,20120918,'14:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,5.1,20120918,'17:30'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,9.7,20120918,'20:00'); ");

		// 20120919
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(1,3.8,20120919,'06:00'); ");
		// The last block repeats the second block's values for the third time, so the 15.7 peak
		// appears three times in the series.
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(2,8.8,20120919,'09:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(3,1.3,20120919,'11:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(4,9.5,20120919,'14:00'); ");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(5,10.1,20120919,'17:30');");
		db.execSQL("insert into bloodSugar(mark,bValue,mdate,mtime) values(6,15.7,20120919,'20:00');");

	}
}
