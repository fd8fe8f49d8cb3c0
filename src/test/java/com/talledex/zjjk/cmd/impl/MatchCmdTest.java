/*
 * Tests team challenges against the in-process server, with one Phone switching between users a
 * and b by saving their imei. setUp registers both, makes them friends and fixes the server's day.
 * formGame has a create a game and invite b, then has b fetch friends and game state and accept
 * the invite. status() fetches the state through 0x4A and reads the stored status. The tests move
 * the server's day and follow the status through forming, full, running, won, lost and cancelled.
 */
package com.talledex.zjjk.cmd.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Message;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.FriendVo;
import com.talledex.zjjk.vo.MatchGameVo;

import cmdserver.CmdServer;

/** Team challenges: 0x48 create, 0x49 invite, 0x4A state / answer / hammer, 0x4C cancel, and how a game moves on. */
@RunWith(RobolectricTestRunner.class)
public class MatchCmdTest {
	/**
	 * Shared by every command in a test. Each next() takes the oldest unread reply, so every reply
	 * has to be taken in order.
	 */
	private final Phone.Inbox in = new Phone.Inbox();
	private String a, b;

	@Before
	public void setUp() throws Exception {
		TestEnv.withServer();
		// the server's day, moved on below to let games start and end
		CmdServer.operator("today 20240101");
		b = Phone.register("imei-b");
		a = Phone.register("imei-a");
		CmdServer.friend(a, b);
	}

	/** a creates a game of type, invites b, and b (who fetches friends and games as MainForm does) accepts */
	private void formGame(int type) {
		SettingDAO.saveParam("imei", "imei-a");
		MatchGameVo vo = new MatchGameVo();
		vo.matchGameType = type;
		Cmd48.execute(in, vo);
		assertEquals(1, in.next().what);
		Cmd49.execute(in, Arrays.asList(b));
		assertEquals(1, in.next().what);
		// Saving b's imei makes the commands that follow act as b.
		SettingDAO.saveParam("imei", "imei-b");
		FriendVo get = new FriendVo();
		get.action = "getfriends";
		Cmd36.execute(in, get);
		// The getfriends reply is taken unchecked, only to keep the inbox in step.
		in.next();
		Cmd4A.execute(in, null, null);
		assertEquals(1, in.next().what);
		FriendVo invite = FriendDAO.getInstance().getInviteFriends().get(0);
		assertEquals(a, invite.anchiveid);
		// yesno = 1 accepts the invite.
		invite.yesno = 1;
		Cmd4A.execute(in, null, invite);
		assertEquals(1, in.next().what);
	}

	private int status() {
		Cmd4A.execute(in, null, null);
		assertEquals(1, in.next().what);
		return FriendDAO.getInstance().getMatchInfo().matchGameStatus;
	}

	@Test
	public void twoPlayerGameFullRunningWonThenLost() {
		// b's WeChat head image address has fewer than five parts
		SettingDAO.saveParam("imei", "imei-b");
		Cmd4B.execute(in, "{\"openid\":\"o1\",\"unionid\":\"u1\",\"nickname\":\"小明\",\"sex\":2,\"headimgurl\":\"http://wx.qlogo.cn/abc\"}");
		assertEquals(11, in.next().what);
		formGame(1);
		// full: starts the next day
		assertEquals(2, FriendDAO.getInstance().getMatchInfo().matchGameStatus);
		assertEquals("0", FriendDAO.getInstance().getMatchInfo().anchiveid);
		assertEquals("1", BaseDAO.getSettingString(Cmd4A.NOTIF_STATUS_FULL, ""));

		CmdServer.operator("today 20240102");
		// Acting as b, this hammers a. A second hammer on the same day is refused with what 0 and
		// a once-a-day message.
		Cmd4A.execute(in, Arrays.asList(a), null);
		assertEquals(1, in.next().what);
		Cmd4A.execute(in, Arrays.asList(a), null);
		Message again = in.next();
		assertEquals(0, again.what);
		assertEquals("每天只能使用一次!", again.getData().getString("message"));
		for (String date : new String[] { "20240102", "20240103", "20240104" }) {
			// b stores 11 periods of 20 a day (3.4 stars) and a stores 10 (3.1 stars) on each of
			// three days. Both reach 3 stars every day.
			Phone.periods(date, 30000, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20); // 3.4 stars
		}
		Phone.upload();
		SettingDAO.saveParam("imei", "imei-a");
		for (String date : new String[] { "20240102", "20240103", "20240104" }) {
			Phone.periods(date, 40000, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20); // 3.1 stars
		}
		Phone.upload();
		assertEquals(3, status());
		// Read as a, hitSelf shows the one hammer b sent.
		assertEquals(1, BaseDAO.getCommonInt("hitSelf", 0));
		List<FriendVo> team = FriendDAO.getInstance().getMatchTeamList(1, AppUtil.formatDate2(new Date()));
		assertEquals(2, team.size());
		assertTrue(team.stream().anyMatch(m -> m.anchiveid.equals(b) && m.headName.equals("abc.png")));

		// every member had 3 stars on each of the 3 days: won, 10 points each
		CmdServer.operator("today 20240105");
		// Moving the day past the third game day lets the server close the game as won (status 4).
		// 0x13 then reports a score of 10.
		assertEquals(4, status());
		Cmd13.execute(in);
		in.next();
		assertEquals("10", BaseDAO.getSettingString("meScore", ""));

		// a new game that nobody exercises in is lost
		formGame(1);
		CmdServer.operator("today 20240109");
		assertEquals(5, status());
		assertEquals("1", BaseDAO.getSettingString(Cmd4A.NOTIF_STATUS_FAIR, ""));
	}

	@Test
	public void onlyTheCreatorCancelsAFormingGame() {
		// Type 2 is a 5-person game, so with only b joined it stays at status 1.
		formGame(2);
		int game = FriendDAO.getInstance().getMatchInfo().matchGameId;
		// b joined a 5-person game: still forming
		assertEquals(1, FriendDAO.getInstance().getMatchInfo().matchGameStatus);
		Cmd4C.execute(in, game);
		Message refused = in.next();
		// b is not the creator, so the reply is what 10 with a refusal. Acting as a, 11 means
		// cancelled, and b then sees status 6.
		assertEquals(10, refused.what);
		assertEquals("只有创建者可以取消挑战赛", refused.getData().getString("message"));
		SettingDAO.saveParam("imei", "imei-a");
		Cmd4C.execute(in, game);
		assertEquals(11, in.next().what);
		SettingDAO.saveParam("imei", "imei-b");
		assertEquals(6, status());
	}
}
