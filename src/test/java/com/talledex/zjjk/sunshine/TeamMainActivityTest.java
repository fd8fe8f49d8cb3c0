package com.talledex.zjjk.sunshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.db.FriendDB;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.fragment.ScoreMobileFragment;
import com.talledex.zjjk.fragment.TeamStep1Fragment;
import com.talledex.zjjk.fragment.TeamStep2Fragment;
import com.talledex.zjjk.fragment.TeamStep3Fragment;
import com.talledex.zjjk.fragment.TeamStep4Fragment;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.SportResultVo;

import cmdserver.CmdServer;
import cmdserver.Phone;

/** 团队挑战赛：按比赛状态进入的各步，组队、邀请、取消、比赛中的星数与锤子、结果 */
@RunWith(RobolectricTestRunner.class)
public class TeamMainActivityTest {
	/**
	 * One day in milliseconds, used to build dates some days back.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private String me;
	/** 我在服务器上的一面，乙是我的星友 */
	private Phone mine, b;

	@Before
	public void meAndAFriend() throws Exception {
		TestEnv.withServer();
		me = TestEnv.register();
		// mine uses my IMEI, so whatever it sends acts on my own server account.
		mine = new Phone(SettingDAO.getImei());
		b = new Phone("b").register("乙");
		CmdServer.friend(me, b.anchiveid);
	}

	@Test
	public void createAMatchInviteFriendsAndCancelIt() throws Exception {
		// The friend list is fetched first, because inviting and the team rows read it locally.
		TestEnv.fetchFriends();
		ActivityController<TeamMainActivity> controller = Robolectric.buildActivity(TeamMainActivity.class).setup();
		TeamMainActivity team = controller.get();
		TestEnv.waitFor(() -> step(team) instanceof TeamStep1Fragment);
		team.findViewById(R.id.rule_text).performClick();
		GameRuleForm rules = Robolectric.buildActivity(GameRuleForm.class, shadowOf(team).getNextStartedActivity()).setup().get();
		rules.findViewById(R.id.game_rule_text_but).performClick();
		assertTrue(rules.isFinishing());
		team.findViewById(R.id.begin_btn).performClick();
		TestEnv.waitFor(() -> step(team) instanceof TeamStep2Fragment);
		// group2 is the five-person challenge, as the texts checked after the invite show.
		team.findViewById(R.id.group2).performClick();
		team.findViewById(R.id.invite_btn).performClick();
		TestEnv.waitFor(() -> popup(team) != null && popup(team).isShowing());
		// Opening the invite popup has already created the match on the server, with gameStatus 1.
		assertEquals(1, server(me, "gameStatus"));

		popup(team).getContentView().findViewById(R.id.invite_friend_img).performClick();
		Intent list = shadowOf(team).getNextStartedActivity();
		assertEquals(FriendListForm.class.getName() + " 1", list.getComponent().getClassName() + " " + list.getIntExtra("type", 0));
		TestEnv.waitFor(() -> step(team) instanceof TeamStep3Fragment);
		assertEquals("5人组挑战赛 继续邀请", text(team, R.id.group_text) + " " + text(team, R.id.invite_btn));
		// Step 3 lays out one slot per member of the five-person team.
		assertEquals(5, ((ViewGroup) team.findViewById(R.id.teamLayout1)).getChildCount());

		team.findViewById(R.id.cancl_match_btn).performClick();
		TestEnv.waitFor(() -> step(team) instanceof TeamStep1Fragment);
		// Cancelling sets the server's gameStatus to 6 and brings back step 1.
		assertEquals(6, server(me, "gameStatus"));

		// a new match is cancelled and the page closed before the answer comes
		team.findViewById(R.id.begin_btn).performClick();
		TestEnv.waitFor(() -> step(team) instanceof TeamStep2Fragment);
		team.findViewById(R.id.group1).performClick();
		team.findViewById(R.id.invite_btn).performClick();
		TestEnv.waitFor(() -> popup(team).isShowing() && server(me, "gameStatus") == 1);
		popup(team).getContentView().findViewById(R.id.cancelText).performClick();
		TestEnv.waitFor(() -> step(team) instanceof TeamStep3Fragment);
		// While the server's busy lock is held, the cancel request cannot be answered, so the page
		// is destroyed before the answer can reach it.
		synchronized (CmdServer.busy()) {
			team.findViewById(R.id.cancl_match_btn).performClick();
			controller.pause().stop().destroy();
		}
		// the answer (11) asks for the match state (0x4A), which notes its time just before it answers (1)
		long asked = BaseDAO.getLong("matchTime", 0);
		// The test waits for the server to record the cancel and for matchTime to move past the
		// value read before, which shows the follow-up state request ran after the page was gone.
		TestEnv.waitFor(() -> server(me, "gameStatus") == 6 && BaseDAO.getLong("matchTime", 0) > asked);
		Thread.sleep(100);
		// The short sleep and idle let any answer still posted run against the destroyed page
		// before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aStoredFormingMatchOpensItsInvitePopupAtOnce() throws Exception {
		// The match is created on the server directly as me, so the app only finds it stored when
		// the page loads.
		mine.send(0x48, "gameType", 1);
		TestEnv.fetchFriends();
		// 从邀请链接进来（登录模式）：没有微信时停在第1步
		ActivityController<TeamMainActivity> controller = Robolectric.buildActivity(TeamMainActivity.class, new Intent().putExtra("type", 1)).setup();
		TeamMainActivity team = controller.get();
		TestEnv.waitFor(() -> "请先在手机上安装微信!".equals(ShadowToast.getTextOfLatestToast()));
		team.findViewById(R.id.begin_btn).performClick();
		TestEnv.waitFor(() -> step(team) instanceof TeamStep2Fragment);
		team.findViewById(R.id.group1).performClick();
		team.findViewById(R.id.invite_btn).performClick();
		popup(team).getContentView().findViewById(R.id.cancelText).performClick();
		TestEnv.waitFor(() -> step(team) instanceof TeamStep3Fragment);
		// 第3步是存着的那场：有我这个成员，我是创建者可以取消
		assertEquals(R.drawable.sun_team_boy, shadowOf(((ViewGroup) team.findViewById(R.id.teamLayout1)).getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, team.findViewById(R.id.cancl_match_btn).getVisibility());
		// 资料页在前面时（本页已停下）乙加入，人满；资料页关闭时的广播换到等待开始的第3步
		controller.pause().saveInstanceState(new Bundle()).stop();
		mine.send(0x49, "friends", new JSONArray().put(b.anchiveid));
		b.send(0x4A, "iamin", new JSONObject().put("gameid", FriendDAO.getInstance().getMatchInfo().matchGameId).put("in", 1));
		TestEnv.fetchFriends();
		// Creating and destroying BaseInfoForm sends the broadcast it sends when it closes; the
		// stopped page must act on it when it is resumed.
		Robolectric.buildActivity(BaseInfoForm.class).setup().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		controller.restart().resume();
		TestEnv.waitFor(() -> step(team) instanceof TeamStep3Fragment && text(team, R.id.invite_btn).startsWith("等待开始"));

	}

	@Test
	public void acceptingAnInvitationFillsTheTeamAndCountsDown() throws Exception {
		// b creates a two-person match and invites me, so opening the page shows the invitation
		// dialog.
		b.send(0x48, "gameType", 1);
		b.send(0x49, "friends", new JSONArray().put(me));
		TestEnv.fetchFriends();
		TeamMainActivity team = Robolectric.buildActivity(TeamMainActivity.class).setup().get();
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView invites = dialog.findViewById(R.id.team_invite_listView);
		// The row is built straight from the list's adapter, because the dialog's list is never
		// laid out here.
		View row = invites.getAdapter().getView(0, null, invites);
		assertEquals("乙 (2人组挑战赛)", text(row, R.id.inviteFriends) + " " + text(row, R.id.matchType));
		row.findViewById(R.id.yesText).performClick();
		TestEnv.waitFor(() -> step(team) instanceof TeamStep3Fragment);
		assertTrue(text(team, R.id.invite_btn).startsWith("等待开始"));
		// Accepting sets my gameStatus on the server to 2 and shows step 3 waiting for the start.
		assertEquals(2, server(me, "gameStatus"));
		// 零点前一秒的那一跳之后进入第4步；比赛中的状态等比赛日的 0x4A 带着当天的成员一起存
		ReflectionHelpers.setField(step(team), "isJump", true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(step(team) instanceof TeamStep4Fragment);
		assertEquals(2, FriendDAO.getInstance().getMatchInfo().matchGameStatus);
	}

	@Test
	public void matchDaysShowHalfStarsAndTheHammerRemindsEachTeammateOnce() throws Exception {
		String today = AppUtil.formatDate2(new Date()), yesterday = AppUtil.formatDate2(new Date(System.currentTimeMillis() - DAY));
		// The team filled yesterday, so today is the second match day.
		int game = startMatch(yesterday);
		b.send(0x05, "cdate", today, "stime", 28800, "data", "30,30,30,30,30,");
		TestEnv.fetchFriends();
		// 比赛第一天的成员，app 昨天存下的那样
		SQLiteDatabase db = FriendDB.openDB();
		ContentValues first = new ContentValues();
		first.put("time", yesterday);
		first.put("match_game_id", game);
		first.put("anchiveid", b.anchiveid);
		first.put("stars", "0");
		db.insert("match_list", null, first);
		AppUtil.closeDB(null, db);
		SportResultVo mySport = new SportResultVo();
		mySport.cdate = today;
		mySport.stars = 3;
		SportResultDAO.saveSportResultVo(mySport);

		TeamMainActivity team = Robolectric.buildActivity(TeamMainActivity.class).setup().get();
		TestEnv.waitFor(() -> step(team) instanceof TeamStep4Fragment);
		assertEquals("挑战第二天", text(team, R.id.day_text));
		team.findViewById(R.id.left_day_img).performClick();
		assertEquals("挑战第一天", text(team, R.id.day_text));
		team.findViewById(R.id.right_day_img).performClick();
		// 今天未完成的一行：我（创建者在前）和乙的2.5颗星
		((ViewGroup) team.findViewById(R.id.teamLayout3)).getChildAt(1).performClick();
		View bubble = popup(team).getContentView();
		assertEquals("乙:", text(bubble, R.id.nickNameText));
		// b's 2.5 stars, from today's five periods of 30, take three views in the bubble.
		assertEquals(3, ((ViewGroup) bubble.findViewById(R.id.starLayout1)).getChildCount());

		team.findViewById(R.id.chuizi_btn).performClick();
		// The hammer is marked as used for the day once the request succeeds; b's own 0x4A answer
		// then shows exactly one hit.
		TestEnv.waitFor(() -> AppConfig.isFinishForSometimes("isUseChuizi", AppConfig.CompleteType.DAY));
		assertEquals(1, b.send(0x4A).getInt("hit"));
	}

	@Test
	public void aWonMatchShowsTheResultAndLeadsToANewOne() throws Exception {
		long now = System.currentTimeMillis();
		// The team filled four days ago, and both players upload five periods of 50 on each of the
		// last three days, so the match ends with a win.
		startMatch(AppUtil.formatDate2(new Date(now - 4 * DAY)));
		for (int d = 3; d >= 1; d--) {
			for (Phone p : new Phone[] { mine, b }) {
				p.send(0x05, "cdate", AppUtil.formatDate2(new Date(now - d * DAY)), "stime", 28800, "data", "50,50,50,50,50,");
			}
		}
		TestEnv.fetchFriends();
		TeamMainActivity team = Robolectric.buildActivity(TeamMainActivity.class).setup().get();
		TestEnv.waitFor(() -> step(team) instanceof ScoreMobileFragment);
		assertEquals("挑战成功 获得10积分", text(team, R.id.score_mobile_text) + " " + text(team, R.id.score_mobile_text2));
		// The server credits the 10 points shown on the score page.
		assertEquals(10, server(me, "score"));
		team.findViewById(R.id.score_mobile_begin_btn).performClick();
		TestEnv.waitFor(() -> step(team) instanceof TeamStep2Fragment);
	}

	/** 我建的2人组，乙接受邀请后人满；day 是服务器上人满的那天，比赛从第二天起 */
	private int startMatch(String day) throws Exception {
		// The server's date is moved to day for the whole setup and set back afterwards, so the
		// team filled on that date.
		CmdServer.operator("today " + day);
		int game = mine.send(0x48, "gameType", 1).getInt("gameId");
		mine.send(0x49, "friends", new JSONArray().put(b.anchiveid));
		b.send(0x4A, "iamin", new JSONObject().put("gameid", game).put("in", 1));
		CmdServer.operator("today");
		return game;
	}

	private static Fragment step(TeamMainActivity team) {
		return team.getSupportFragmentManager().findFragmentByTag("teamFragment");
	}

	private static PopupWindow popup(TeamMainActivity team) {
		// Popups are tracked by the application's shadow, so this returns the latest popup shown
		// anywhere in the app, not just on this page.
		return shadowOf(team.getApplication()).getLatestPopupWindow();
	}

	private static int server(String anchiveid, String key) {
		try {
			// The first three characters of the operator's reply are cut off before parsing the
			// JSON.
			return new JSONObject(CmdServer.operator("show " + anchiveid).substring(3)).getInt(key);
		} catch (JSONException e) {
			// A bad reply fails the test as an AssertionError, so the helper needs no throws
			// clause.
			throw new AssertionError(e);
		}
	}

	private static String text(TeamMainActivity team, int id) {
		return ((TextView) team.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
