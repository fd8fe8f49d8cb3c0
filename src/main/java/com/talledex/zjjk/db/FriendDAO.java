/*
 * Reads and writes the friend list, the friend ranking, match invitations, the current match and
 * its daily pairings in the SQLite database that FriendDB.openDB opens. Each public method locks
 * on the one shared instance and opens its own database handle, on which a transaction has already
 * begun. It hands the cursor and handle to AppUtil.closeDB in a finally block. Errors are printed
 * and swallowed, so a caller gets whatever was collected before the failure. Friends are
 * soft-deleted: isDelete 1 marks a current friend and 0 a former friend or a match participant,
 * and only rows with 1 appear in the friend list and ranking.
 */
package com.talledex.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.vo.FriendVo;
import com.talledex.zjjk.vo.MatchGameVo;
import com.talledex.zjjk.vo.RankVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendDAO {

	private static FriendDAO friendDao = null;

	/**
	 * Creates the single instance lazily on first call; the synchronized blocks below all lock on
	 * this instance.
	 */
	public static FriendDAO getInstance() {
		if (friendDao == null) {
			friendDao = new FriendDAO();
		}
		return friendDao;
	}

	/**
	 * 获取好友列表
	 */
	public List<FriendVo> getFriendList() {
		synchronized (this) {
			List<FriendVo> friendList = new ArrayList<FriendVo>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = FriendDB.openDB();
				// Only current friends (isDelete = 1) are read, and the selected column order must
				// match the cursor indexes used below.
				cursor = db.rawQuery("select anchiveid,nickname,sex,headimgurl,headname,phone from friend where isDelete = 1", null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						FriendVo friend = new FriendVo();
						friend.anchiveid = cursor.getString(0);
						friend.nickName = cursor.getString(1);
						friend.sex = cursor.getInt(2);
						friend.headimgurl = cursor.getString(3);
						friend.headName = cursor.getString(4);
						friend.phone = cursor.getString(5);
						friendList.add(friend);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return friendList;
		}
	}

	/**
	 * 获取好友排行信息
	 */
	public List<FriendVo> getFriendRanking() {
		synchronized (this) {
			List<FriendVo> friendList = new ArrayList<FriendVo>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = FriendDB.openDB();
				cursor = db.rawQuery(
						"select a.anchiveid,a.stars,a.rank,b.sex,b.headimgurl,b.headname,b.nickName,a.longesttime,a.steps from friend_rank a,friend b where a.anchiveid = b.anchiveid and b.isDelete = 1 order by rank ", null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						FriendVo friend = new FriendVo();
						friend.anchiveid = cursor.getString(0);
						friend.stars = cursor.getString(1);
						friend.rank = cursor.getInt(2);
						friend.sex = cursor.getInt(3);
						friend.headimgurl = cursor.getString(4);
						friend.headName = cursor.getString(5);
						friend.nickName = cursor.getString(6);
						friend.longesttime = cursor.getInt(7);
						friend.steps = cursor.getInt(8);
						friendList.add(friend);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return friendList;
		}
	}

	/**
	 * 保存好友列表
	 * 
	 * @param friendList
	 */
	public void saveFriends(List<FriendVo> friendList) {
		synchronized (this) {
			SQLiteDatabase db = null;
			try {
				db = FriendDB.openDB();
				ContentValues values = null;

				// Marks every stored friend as deleted before the loop sets isDelete back to 1 for
				// each one in the new list, so anyone missing from the list stays at 0. Example:
				// stored A and B, list [B, C] gives A at 0, B updated to 1 and C inserted with 1.
				ContentValues values_del = new ContentValues();
				values_del.put("isDelete", 0);
				db.update("friend", values_del, null, null);
				// A null list throws here, after the blanket update, and the exception is only
				// printed.
				int count = friendList.size();
				for (int i = 0; i < count; i++) {
					FriendVo friend = friendList.get(i);
					values = new ContentValues();
					values.put("anchiveid", friend.anchiveid);
					values.put("phone", friend.phone);
					values.put("nickname", friend.nickName);
					values.put("sex", friend.sex);
					values.put("headimgurl", friend.headimgurl);
					values.put("headname", friend.headName);
					values.put("isDelete", 1);

					// Upsert keyed on anchiveid. The existence check ignores isDelete, so a former
					// friend's row is reused and set back to 1 instead of being duplicated.
					if (!hasFriendByAnchiveid(friend.anchiveid, db)) {
						db.insert("friend", null, values);
					} else {
						db.update("friend", values, " anchiveid = ? ", new String[] { friend.anchiveid });
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 设置好友排行
	 * 
	 * @param list
	 */
	public void setFriendRanking(List<RankVo> list) {
		synchronized (this) {
			SQLiteDatabase db = null;
			try {
				db = FriendDB.openDB();
				// Replaces the ranking wholesale: all old rows go, then one row is inserted per
				// RankVo in list order.
				db.delete("friend_rank", null, null);
				ContentValues values = null;
				for (int i = 0; i < list.size(); i++) {
					RankVo rankVo = list.get(i);
					values = new ContentValues();

					values.put("anchiveid", rankVo.anchiveid);
					values.put("stars", rankVo.star);
					values.put("rank", rankVo.rank);
					values.put("time", rankVo.time);
					values.put("longesttime", rankVo.longesttime);
					values.put("steps", rankVo.steps);
					db.insert("friend_rank", null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 保存哪些人邀请我
	 * 
	 * @param inviteFriendsList
	 */
	public void saveFirendsInviteMe(List<FriendVo> inviteFriendsList) {
		synchronized (this) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = FriendDB.openDB();
				int count = inviteFriendsList.size();
				for (int i = 0; i < count; i++) {
					FriendVo friend = inviteFriendsList.get(i);
					ContentValues values = new ContentValues();
					// The stored time is the moment of saving in milliseconds, not a value taken
					// from the friend.
					values.put("time", System.currentTimeMillis());
					values.put("anchiveid", friend.anchiveid);
					values.put("match_game_id", friend.gameId);
					values.put("matchType", friend.matchType);
					// Closes the previous iteration's cursor before it is replaced; on the first
					// pass cursor is still null.
					AppUtil.closeDB(cursor, null);
					cursor = db.rawQuery("select count(*) from match_invite where anchiveid = ?", new String[] { friend.anchiveid });
					int number = 0;
					if (cursor.moveToFirst()) {
						number = cursor.getInt(0);
					}
					// Keeps one invitation row per sender: a later invite from the same anchiveid
					// overwrites its game id, type and time.
					if (number == 0) {
						db.insert("match_invite", null, values);
					} else {
						db.update("match_invite", values, " anchiveid = ? ", new String[] { friend.anchiveid });
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
		}
	}

	/**
	 * 删除此邀请
	 * 
	 * @param anchiveid
	 */
	public void deleteFriendsInviteMe(String anchiveid) {
		synchronized (this) {
			SQLiteDatabase db = null;
			try {
				db = FriendDB.openDB();
				// Removes every invitation row from that sender.
				db.delete("match_invite", " anchiveid = ? ", new String[] { anchiveid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
		}
	}

	/**
	 * 查询邀请我的人
	 */
	public List<FriendVo> getInviteFriends() {
		synchronized (this) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<FriendVo> alist = new ArrayList<FriendVo>();
			try {
				db = FriendDB.openDB();
				// The inner join ignores isDelete but drops invitations whose sender has no friend
				// row, so this list can be shorter than getInviteMeCount.
				cursor = db.rawQuery(" select a.matchType,a.match_game_id,b.nickname,a.anchiveid from match_invite a,friend b"
						+ " where a.anchiveid = b.anchiveid", null);
				while (cursor.moveToNext()) {
					FriendVo friend = new FriendVo();
					friend.matchType = cursor.getString(0);
					friend.gameId = cursor.getString(1);
					friend.nickName = cursor.getString(2);
					friend.anchiveid = cursor.getString(3);
					alist.add(friend);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return alist;
		}
	}

	/**
	 * 查询有多少人邀请我
	 */
	public int getInviteMeCount() {
		synchronized (this) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int number = 0;
			try {
				db = FriendDB.openDB();

				// Counts all invitation rows without joining friend.
				cursor = db.rawQuery("select count(*) from match_invite", null);

				if (cursor.moveToFirst()) {
					number = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return number;
		}
	}

	/**
	 * 删除好友（只标记为已删除）
	 * 
	 * @param anchiveid
	 */
	public int deleteFriends(String anchiveid) {
		synchronized (this) {
			SQLiteDatabase db = null;
			int number = 0;
			try {
				db = FriendDB.openDB();
				ContentValues values_del = new ContentValues();
				values_del.put("isDelete", 0);
				// Soft delete. Returns the number of rows changed, which is 0 when no row has this
				// anchiveid or the update throws.
				number = db.update("friend", values_del, " anchiveid = ? ", new String[] { anchiveid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(null, db);
			}
			return number;
		}
	}

	/**
	 * Returns the match_info row with isClose 0; the loop overwrites match on each row, so with
	 * several such rows the last one read wins, and null means none.
	 */
	public MatchGameVo getMatchInfo() {
		synchronized (this) {
			MatchGameVo match = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = FriendDB.openDB();
				cursor = db.rawQuery("select anchiveid,match_game_id,match_game_type,match_game_name,match_game_status,time,isUpload,isClose from match_info where isClose = ?", new String[] { "0" });
				while (cursor.moveToNext()) {
					match = new MatchGameVo();
					match.anchiveid = cursor.getString(0);
					match.matchGameId = cursor.getInt(1);
					match.matchGameType = cursor.getInt(2);
					match.matchGameName = cursor.getString(3);
					match.matchGameStatus = cursor.getInt(4);
					match.time = cursor.getLong(5);
					match.isUpload = cursor.getInt(6);
					match.isClose = cursor.getInt(7);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return match;
		}
	}

	/**
	 * 保存比赛信息
	 * 
	 * @param matchGameInfo
	 */
	public void saveMatchInfo(MatchGameVo matchGameInfo) {
		synchronized (this) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = FriendDB.openDB();

				// A match id of 0 clears all stored match info and returns early; the finally
				// block still runs.
				if (matchGameInfo.matchGameId == 0) {
					db.delete("match_info", null, null);
					return;
				}
				// Drops rows of any other match so the table only holds rows for this match id.
				db.delete("match_info", " match_game_id != ? ", new String[] { matchGameInfo.matchGameId + "" });
				// 如果有此比赛
				int number = 0;
				cursor = db.rawQuery("select count(*) from match_info where match_game_id = ?", new String[] { matchGameInfo.matchGameId + "" });
				if (cursor.moveToFirst()) {
					number = cursor.getInt(0);
				}
				ContentValues values = new ContentValues();
				values.put("time", System.currentTimeMillis());
				values.put("match_game_id", matchGameInfo.matchGameId);
				// A type of 0 and an empty anchiveid are left out of the values, so an update
				// keeps the stored column and an insert leaves it unset.
				if (matchGameInfo.matchGameType != 0) {
					values.put("match_game_type", matchGameInfo.matchGameType);
				}
				values.put("match_game_name", matchGameInfo.matchGameName);
				values.put("match_game_status", matchGameInfo.matchGameStatus);
				if (AppUtil.isNotEmpty(matchGameInfo.anchiveid)) {
					values.put("anchiveid", matchGameInfo.anchiveid);
				}
				values.put("isUpload", matchGameInfo.isUpload);

				if (number == 0) {
					db.insert("match_info", null, values);
				} else {
					db.update("match_info", values, " match_game_id = ? ", new String[] { matchGameInfo.matchGameId + "" });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
		}
	}

	/**
	 * 更改赛事信息 废弃
	 * 
	 * @param match
	 */
	@Deprecated
	public void updateMatchInfo(MatchGameVo match) {

		// Overwrites time, name and status of rows with this match id; nothing is inserted when no
		// row matches.
		synchronized (this) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = FriendDB.openDB();
				ContentValues values = new ContentValues();
				values.put("time", System.currentTimeMillis());
				values.put("match_game_id", match.matchGameId);
				values.put("match_game_name", match.matchGameName);
				values.put("match_game_status", match.matchGameStatus);
				db.update("match_info", values, " match_game_id = ? ", new String[] { match.matchGameId + "" });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
		}
	}

	/**
	 * 取一个赛事的时间
	 * 
	 * @param matchId
	 */
	public List<String> getMatchFriendsDate(int matchId) {
		synchronized (this) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<String> list = new ArrayList<String>();
			try {
				db = FriendDB.openDB();
				// The subquery takes up to three latest distinct time values for this match that
				// are not after the formatted current date; the outer query returns them
				// ascending. Example: rows on D1 < D2 < D3 < D4 = today plus a later D5 give the
				// inner set D4, D3, D2 and the result D2, D3, D4.
				cursor = db.rawQuery("select distinct time from match_list where time IN (select distinct time from match_list "
						+ "where match_game_id = ? AND time <= ?  order by time desc LIMIT 3) and match_game_id = ? ORDER BY time ASC", new String[] { matchId + "", AppUtil.formatDate2(new Date()), matchId + "" });
				while (cursor.moveToNext()) {
					String time = cursor.getString(0);
					list.add(time);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return list;
		}
	}

	/**
	 * 得到一个赛事的对阵情况
	 * 
	 * @param matchId
	 * @param dateC
	 */
	public List<FriendVo> getMatchTeamList(int matchId, String dateC) {
		synchronized (this) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<FriendVo> list = new ArrayList<FriendVo>();
			try {
				db = FriendDB.openDB();
				// dateC must equal the time text written by saveMatchTeamList via
				// AppUtil.formatDate2. The join ignores isDelete, so participants stored with
				// isDelete 0 are included.
				cursor = db.rawQuery(" select a.anchiveid,a.stars,a.hit,b.nickname,b.sex,b.headimgurl,b.headname"
						+ " from match_list a,friend b where a.anchiveid = b.anchiveid and a.match_game_id = ? and a.time = ? ", new String[] { matchId + "", dateC });
				while (cursor.moveToNext()) {
					FriendVo vo = new FriendVo();
					vo.anchiveid = cursor.getString(0);
					vo.stars = cursor.getString(1);
					vo.hit = cursor.getInt(2);
					vo.nickName = cursor.getString(3);
					vo.sex = cursor.getInt(4);
					vo.headimgurl = cursor.getString(5);
					vo.headName = cursor.getString(6);
					list.add(vo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
			return list;
		}
	}

	/**
	 * 保存赛事的对阵情况
	 * 
	 * @param list
	 */
	public void saveMatchTeamList(List<FriendVo> list) {
		synchronized (this) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = FriendDB.openDB();

				// Only the first match_info row is checked. Any status other than 3 clears all
				// pairings before saving, while status 3 keeps earlier days for
				// getMatchFriendsDate. With no match_info row nothing is cleared.
				cursor = db.rawQuery("select match_game_status from match_info", null);
				if (cursor.moveToFirst()) {
					if (cursor.getInt(0) != 3) {
						db.delete("match_list", null, null);
					}
				}

				// An empty list stops here, after the possible clear.
				if (list.size() == 0) {
					return;
				}

				// 插入赛事对阵信息
				for (int i = 0; i < list.size(); i++) {
					int count = 0;

					FriendVo vo = list.get(i);
					// Closes the cursor left from the status query or the previous iteration
					// before reuse.
					AppUtil.closeDB(cursor, null);
					// The upsert key is the participant plus today's formatted date, not the match
					// id. A second save on the same day overwrites that participant's row, match
					// id included.
					cursor = db.rawQuery("select count(*) from match_list where anchiveid = ? and time = ?", new String[] { vo.anchiveid, AppUtil.formatDate2(new Date()) });
					if (cursor.moveToFirst()) {
						count = cursor.getInt(0);
					}
					ContentValues values = new ContentValues();
					values.put("time", AppUtil.formatDate2(new Date()));
					values.put("match_game_id", vo.gameId);
					values.put("anchiveid", vo.anchiveid);
					values.put("stars", vo.stars);
					values.put("hit", vo.hit);
					if (count == 0) {
						db.insert("match_list", null, values);
					} else {
						db.update("match_list", values, " anchiveid = ? and time = ? ", new String[] { vo.anchiveid + "", AppUtil.formatDate2(new Date()) });
					}

					// 参赛者也存入好友表，标记为已删除
					ContentValues values_f = new ContentValues();
					values_f.put("anchiveid", vo.anchiveid);
					values_f.put("nickname", vo.nickName);
					values_f.put("sex", vo.sex);
					values_f.put("headimgurl", vo.headimgurl);
					values_f.put("headname", vo.headName);
					values_f.put("isDelete", 0);
					// A new participant enters friend with isDelete 0 so it stays out of the
					// friend list. The update only touches rows already at 0, so a current friend
					// keeps isDelete 1 and its stored profile.
					if (!hasFriendByAnchiveid(vo.anchiveid, db)) {
						db.insert("friend", null, values_f);
					} else {
						db.update("friend", values_f, " anchiveid = ? and isDelete = 0", new String[] { vo.anchiveid });
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AppUtil.closeDB(cursor, db);
			}
		}
	}

	/**
	 * 通过anchiveid 是否有好友
	 * 
	 * @param anchiveid
	 * @param db
	 */
	private boolean hasFriendByAnchiveid(String anchiveid, SQLiteDatabase db) {
		// Runs on the caller's open handle and closes only its own cursor. Any row counts
		// regardless of isDelete, and a failed query yields false.
		int count = 0;

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) from friend where anchiveid = ?", new String[] { anchiveid });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppUtil.closeDB(cursor, null);
		}
		return count != 0;
	}

}
