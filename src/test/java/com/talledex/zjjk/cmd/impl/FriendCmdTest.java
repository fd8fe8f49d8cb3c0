/*
 * A single scenario test of friends and ranking against the in-process server, played by one Phone
 * that registers four users in turn. It first writes an old-version friends database by hand, so
 * the app's friend store must take it over on first use. It then gives the users different star
 * totals and links friends on the server. Finally it checks the defeat ratios the upload stores,
 * the friend list, today's ranking and a friend deleted twice.
 */
package com.talledex.zjjk.cmd.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.FriendVo;

import cmdserver.CmdServer;

/** Friends and ranking: 0x4B, 0x36 getfriends/del, 0x11 types 21 and 1, defeat ratios in 0x05. */
@RunWith(RobolectricTestRunner.class)
public class FriendCmdTest {

	@Test
	public void friendsRankingAndDefeatRatios() throws Exception {
		TestEnv.withServer();
		// the store an earlier release left (version 8: invites without matchType, a ranking without steps) upgrades
		new File(AppUtil.ROOT_PATH).mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(AppUtil.ROOT_PATH + "friends.db", null);
		for (String table : new String[] { "friend(id INTEGER PRIMARY KEY AUTOINCREMENT,anchiveid text,nickname text,sex BIGINT default 1,headimgurl text,headname text,phone text,isDelete integer default 1)",
				"match_info(id INTEGER PRIMARY KEY AUTOINCREMENT,anchiveid text,match_game_id number,match_game_type integer,match_game_name text,match_game_status integer,time number,isUpload integer default 1,isClose integer default 0)",
				"match_invite(id INTEGER PRIMARY KEY AUTOINCREMENT,match_game_id number,anchiveid text,time number)",
				"match_list(id INTEGER PRIMARY KEY AUTOINCREMENT,match_game_id number, anchiveid text,stars text,hit intger default 0 ,time number)",
				"friend_rank(id INTEGER PRIMARY KEY AUTOINCREMENT, anchiveid text,stars text,score number,achvDays number,rank number,time number)" }) {
			old.execSQL("create table " + table);
		}
		// The stored user version is set to 8, so the app's next open sees a store older than the
		// one it expects.
		old.setVersion(8);
		old.close();
		String today = AppUtil.formatDate2(new Date());
		Phone.Inbox in = new Phone.Inbox();
		String b = Phone.register("imei-b");
		// Acting as b, the WeChat profile is sent, so b's friend entry later carries its nickname,
		// sex and head image name.
		Cmd4B.execute(in, "{\"openid\":\"o1\",\"unionid\":\"u1\",\"nickname\":\"小明\",\"sex\":2,"
				+ "\"headimgurl\":\"http://wx.qlogo.cn/mmopen/abc/0\",\"language\":\"zh_CN\"}");
		assertEquals(11, in.next().what);
		Phone.periods(today, 30000, 20, 20, 20, 20, 20); // 1.5 stars
		Phone.upload();
		String c = Phone.register("imei-c");
		Phone.periods(today, 30000, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20); // 3.4 stars
		Phone.upload();
		Phone.register("imei-d"); // no sport
		String a = Phone.register("imei-a");
		// Friendships are made on the server only; the phone learns them through 0x36.
		CmdServer.friend(a, b);
		CmdServer.friend(a, c);
		Phone.periods(today, 30000, 20, 20, 20, 20, 20, 20); // 1.8 stars
		Phone.upload();
		// friends below me: b of b, c; all users below me: b, d of b, c, d
		assertEquals("50.0", SettingDAO.getSettingString("defeatRatio", ""));
		assertEquals("66.7", SettingDAO.getSettingString("defeatRatio_all", ""));

		FriendVo get = new FriendVo();
		get.action = "getfriends";
		Cmd36.execute(in, get);
		assertEquals(1012, in.next().what);
		List<FriendVo> friends = FriendDAO.getInstance().getFriendList();
		assertEquals(2, friends.size());
		// The list order is not fixed, so b's entry is picked by anchiveid.
		FriendVo fb = friends.get(friends.get(0).anchiveid.equals(b) ? 0 : 1);
		assertEquals("小明", fb.nickName);
		assertEquals(2, fb.sex);
		// The head name is built from a segment of the image address with .png appended.
		assertEquals("abc.png", fb.headName);

		// ranked by today's stars: c, me, b
		Cmd11.execute(in, 21);
		assertEquals(1, in.next().what);
		List<FriendVo> ranking = FriendDAO.getInstance().getFriendRanking();
		assertEquals(c, ranking.get(0).anchiveid);
		assertEquals(1, ranking.get(0).rank);
		assertEquals("3.4", ranking.get(0).stars);
		assertEquals(3, ranking.get(1).rank);
		Cmd11.execute(in, 1);
		assertEquals(2, in.next().what);
		assertEquals("2", SettingDAO.getSettingString("vo.rank", ""));
		assertEquals("1.8", SettingDAO.getSettingString("vo.stars", ""));
		assertEquals("12", SettingDAO.getSettingString("vo.longesttime", ""));

		FriendVo del = new FriendVo();
		del.action = "del";
		del.anchiveid = b;
		Cmd36.execute(in, del);
		// 1004 means the friend was deleted. Deleting the same friend again gives 1003, and
		// afterwards the server's record of b lists no friends.
		assertEquals(1004, in.next().what);
		assertEquals(1, FriendDAO.getInstance().getFriendList().size());
		Cmd36.execute(in, del);
		assertEquals(1003, in.next().what);
		assertTrue(CmdServer.operator("show " + b).contains("\"friends\":[]"));
	}
}
