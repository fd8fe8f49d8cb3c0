/*
 * Puts three friends of this phone on the server, fetches them and drives FriendListForm's list,
 * which groups rows by the pinyin initial of each nickname and shows a delete or an invite button
 * per row depending on the type extra. The helpers render each row afresh from the adapter into
 * one string of letter, name and button text joined by |, so one assertion covers order, grouping
 * and button state. Invitations are checked both by the broadcast the form sends and by what the
 * invited phone gets from the server.
 */
package com.talledex.zjjk.sunshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.utils.SettingDAO;

import cmdserver.CmdServer;
import cmdserver.Phone;

/** 星友列表：按拼音分组排列，搜索，删除，组队时邀请 */
@RunWith(RobolectricTestRunner.class)
public class FriendListFormTest {
	private String me;
	private Phone zhang, li, wang;

	/** 服务器上的顺序（张三、李四、王五）与拼音顺序不同 */
	@Before
	public void threeFriends() throws Exception {
		TestEnv.withServer();
		// me is this phone's user id on the server; the three Phones are other users, befriended
		// in the order they register.
		me = TestEnv.register();
		zhang = new Phone("z").register("张三");
		li = new Phone("l").register("李四");
		wang = new Phone("w").register("王五");
		for (Phone f : new Phone[] { zhang, li, wang }) {
			CmdServer.friend(me, f.anchiveid);
		}
	}

	@Test
	public void inviteModeInvitesTheFriendFoundBySearchWhenLeaving() throws Exception {
		// Sent from this phone's own IMEI with gameType 2 before the list opens in invite mode
		// through the type 1 extra.
		new Phone(SettingDAO.getImei()).send(0x48, "gameType", 2);
		TestEnv.fetchFriends();
		FriendListForm form = Robolectric.buildActivity(FriendListForm.class, new Intent().putExtra("type", 1)).setup().get();
		ListView list = form.findViewById(R.id.mListView);
		assertEquals("L 李四 邀请|W 王五 邀请|Z 张三 邀请", rows(list));
		((EditText) form.findViewById(R.id.searchEdit)).setText("zhang");
		// The search matches the pinyin of a nickname, leaving one row.
		assertEquals("Z 张三 邀请", rows(list));
		// In invite mode the row's button invites instead of deleting, and the row keeps its new
		// label once the search is cleared.
		row(list, 0).findViewById(R.id.friend_del_btn).performClick();
		((EditText) form.findViewById(R.id.searchEdit)).setText("");
		assertEquals("L 李四 邀请|W 王五 邀请|Z 张三 已邀请", rows(list));
		form.findViewById(R.id.invite_btn).performClick();
		TestEnv.waitFor(() -> "请在手机上安装微信客户端!".equals(ShadowToast.getTextOfLatestToast()));

		// Invitations go out when the form is left: one broadcast, one invitation on the invited
		// friend's side and none on another's.
		form.onBackImg(null);
		TestEnv.waitFor(form::isFinishing);
		assertEquals(1, invitesSent(form));
		assertEquals(1, zhang.send(0x4A).getJSONArray("invitation").length());
		assertEquals(0, li.send(0x4A).getJSONArray("invitation").length());
	}

	@Test
	public void deleteAfterConfirmationEvenAfterANetworkFailure() throws Exception {
		TestEnv.fetchFriends();
		FriendListForm form = Robolectric.buildActivity(FriendListForm.class).setup().get();
		ListView list = form.findViewById(R.id.mListView);
		ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Without a network the confirmed delete stops at a toast, leaving the list and the form
		// open.
		deleteRow(list, 1);
		TestEnv.waitFor(() -> "网络不通，请设置网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		assertEquals(0, invitesSent(form));

		shadowOf(cm).setActiveNetworkInfo(network);
		// Row 1 in pinyin order is the third registered friend; once it is gone, the server's list
		// keeps the other two in the order they were added.
		deleteRow(list, 1);
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("L 李四 删除|Z 张三 删除", rows(list));
		JSONObject mine = new JSONObject(CmdServer.operator("show " + me).substring(3));
		assertEquals("[\"" + zhang.anchiveid + "\",\"" + li.anchiveid + "\"]", mine.getJSONArray("friends").toString());
	}

	/** 告诉团队页邀请已发出的广播 */
	private static long invitesSent(FriendListForm form) {
		// Counts only broadcasts with the invite action and inviteVal 1.
		return shadowOf(form.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.talledex.zjjk.wx.api.invite.succ".equals(i.getAction()) && i.getIntExtra("inviteVal", 0) == 1).count();
	}

	private static void deleteRow(ListView list, int i) {
		// The delete button only asks; the positive button of the latest dialog confirms.
		row(list, i).findViewById(R.id.friend_del_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static View row(ListView list, int i) {
		// A fresh view with nothing to recycle, so it shows the adapter's current data rather than
		// what is on screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** 每行：分组字母（不显示时为空）、昵称、按钮 */
	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			TextView letter = v.findViewById(R.id.catalog);
			// The group letter is printed only when visible, so later rows within a group show
			// just the name and button.
			s.append(i > 0 ? "|" : "").append(letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "")
					.append(((TextView) v.findViewById(R.id.friend_name)).getText()).append(" ")
					.append(((TextView) v.findViewById(R.id.friend_del_btn)).getText());
		}
		return s.toString();
	}
}
