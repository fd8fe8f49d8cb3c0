/*
 * Opens FriendCircleForm under Robolectric, once plainly and once through the invite link, and
 * checks that its tab host switches between the team and friend tabs, that the friends button
 * opens FriendListForm, and that the link fetches friends and hands its type to the Team tab, with
 * or without a network.
 */
package com.talledex.zjjk.sunshine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.db.FriendDAO;

import cmdserver.CmdServer;
import cmdserver.Phone;

@RunWith(RobolectricTestRunner.class)
public class FriendCircleFormTest {
	/**
	 * The link's type=1 reaches the Team tab's content intent as the int extra type.
	 */
	private static final Intent INVITE_LINK = new Intent(Intent.ACTION_VIEW, Uri.parse("zjjk://friendcircle?type=1"));

	@Test
	public void tabsSwitchAndTheFriendsButtonOpensTheList() {
		TestEnv.init();
		FriendCircleForm form = Robolectric.buildActivity(FriendCircleForm.class).setup().get();
		TabHost tabs = form.findViewById(android.R.id.tabhost);
		// Tab 0 is reached through teamText and tab 1 through friendText, as the clicks below
		// show.
		assertEquals(0, tabs.getCurrentTab());
		form.findViewById(R.id.friendText).performClick();
		assertEquals(1, tabs.getCurrentTab());
		form.findViewById(R.id.teamText).performClick();
		assertEquals(0, tabs.getCurrentTab());
		form.findViewById(R.id.friendImg).performClick();
		assertEquals(FriendListForm.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void inviteLinkFetchesFriendsAndOpensTheTeamTabInLoginMode() throws Exception {
		TestEnv.withServer();
		// Links this phone's user with a second phone's user on the server, so the form's fetch
		// has one friend to store.
		CmdServer.friend(TestEnv.register(), new Phone("b").register("乙").anchiveid);
		FriendCircleForm form = Robolectric.buildActivity(FriendCircleForm.class, INVITE_LINK).setup().get();
		TestEnv.waitFor(() -> !FriendDAO.getInstance().getFriendList().isEmpty());
		assertEquals("乙", FriendDAO.getInstance().getFriendList().get(0).nickName);
		TabHost tabs = form.findViewById(android.R.id.tabhost);
		// The default of 0 would show here if the link's type had not been passed on.
		assertEquals(1, shadowOf(shadowOf(tabs).getSpecByTag("Team")).getContentAsIntent().getIntExtra("type", 0));
	}

	@Test
	public void inviteLinkWithoutNetworkStillBuildsTheTabs() {
		// Without a network the link's fetch cannot reach the server, yet the tabs are built and
		// the first one is selected.
		shadowOf((ConnectivityManager) TestEnv.init().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FriendCircleForm form = Robolectric.buildActivity(FriendCircleForm.class, INVITE_LINK).setup().get();
		assertEquals(0, ((TabHost) form.findViewById(android.R.id.tabhost)).getCurrentTab());
	}
}
