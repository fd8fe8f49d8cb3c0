/*
 * Builds a server with this phone and two friends, only one of whom uploads sport today, then
 * opens the two ranking screens. FriendMainActivity lists the ranking in an adapter whose rows
 * carry place, name, stars and a marker on the own row, and the helpers render those rows afresh.
 * FriendMainActivity_old lays the ranking into six fixed photo slots and pages through it with
 * vertical flings. The test grows the ranking to 13 through Cmd11 and reads the visible slots
 * after each swipe.
 */
package com.talledex.zjjk.sunshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.cmd.impl.Cmd11;
import com.talledex.zjjk.utils.AppUtil;

import cmdserver.CmdServer;
import cmdserver.Phone;

/** 星友排名：自己与星友按服务器的排名排列，自己那行标“我” */
@RunWith(RobolectricTestRunner.class)
public class FriendMainActivityTest {
	private String me;

	/** 我（星友100001）、阿明、小白；只有小白今天运动了：2.5颗星 */
	@Before
	public void friendsWithSport() throws Exception {
		TestEnv.withServer();
		me = TestEnv.register();
		for (Phone f : new Phone[] { new Phone("a").register("阿明"), new Phone("b").register("小白") }) {
			CmdServer.friend(me, f.anchiveid);
		}
		// Phone b uploads five periods of 30 energy with stime 28800, the only sport in the
		// ranking.
		new Phone("b").send(0x05, "cdate", AppUtil.formatDate2(new Date()), "stime", 28800, "data", "30,30,30,30,30,");
		TestEnv.fetchFriends();
	}

	@Test
	public void rankingShowsFriendsAndMyRowInOrder() throws Exception {
		File head = new File(AppUtil.IMAGE_PATH + "head/headr.png");
		head.getParentFile().mkdirs();
		// The avatar file must exist before the activity is built, so it is copied first from a
		// bundled drawable.
		Files.copy(new File("src/main/res/drawable/ranking_default_photo.png").toPath(), head.toPath());
		FriendMainActivity ranking = Robolectric.buildActivity(FriendMainActivity.class).setup().get();
		ListView list = ranking.findViewById(R.id.lv_ranking);
		// The rows arrive after the ranking fetch, so the count is awaited.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("1 小白 2.5 gone", row(list, 0));
		// The own row is named 星友 followed by this user's id and is the only row with the marker
		// shown.
		assertEquals("2 星友" + me + " 0 shown", row(list, 1));
		assertEquals("3 阿明 0 gone", row(list, 2));
		View first = list.getAdapter().getView(0, null, list);
		int green = ranking.getResources().getColor(R.color.ranking_green_alpha);
		assertEquals(green, ((ColorDrawable) first.getBackground()).getColor());
		// the first row's view, recycled for the second place, is not green
		assertNotEquals(green, ((ColorDrawable) list.getAdapter().getView(1, first, list).getBackground()).getColor());
		// 我的头像来自本地文件并进了缓存，星友没有头像地址，用默认图
		assertEquals(1, ranking.imagesCache.size());
	}

	@Test
	public void oldRankingOpensOnItsOwnLayoutWithTheSameData() throws Exception {
		FriendMainActivity_old ranking = Robolectric.buildActivity(FriendMainActivity_old.class).setup().get();
		// Three entries fill slots 1 to 3 and leave slot 4 hidden.
		TestEnv.waitFor(() -> ranking.findViewById(R.id.photoLayout3).getVisibility() == View.VISIBLE
				&& ranking.findViewById(R.id.photoLayout4).getVisibility() == View.GONE);
		ranking.findViewById(R.id.photoLayout).performClick();
		View popup = shadowOf(ranking.getApplication()).getLatestPopupWindow().getContentView();
		// Clicking the first slot shows a popup with that entry's name.
		assertEquals("小白:   ", ((TextView) popup.findViewById(R.id.popwindow_item_text)).getText().toString());

		// 13 in the ranking: pages of six, swiped up and down, and refreshed on the last page
		for (int i = 0; i < 10; i++) {
			CmdServer.friend(me, new Phone("p" + i).register("星友p" + i).anchiveid);
		}
		TestEnv.fetchFriends();
		// get() waits for each fetch; idling the main looper then delivers the handler messages
		// that refill the slots.
		Cmd11.execute(ranking.handler, 1).get();
		Cmd11.execute(ranking.handler, 21).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 2 3 4 5 6", slots(ranking));
		fling(ranking, 800, 200);
		assertEquals("7 8 9 10 11 12", slots(ranking));
		fling(ranking, 800, 200);
		assertEquals("13", slots(ranking));
		// Fetching again while on the last page keeps that page rather than jumping back to the
		// first.
		Cmd11.execute(ranking.handler, 21).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13", slots(ranking));
		// A fling from 200 down to 800 goes back one page.
		fling(ranking, 200, 800);
		assertEquals("7 8 9 10 11 12", slots(ranking));
		fling(ranking, 200, 800);
		assertEquals("1 2 3 4 5 6", slots(ranking));
	}

	/** The ranks in the old ranking's visible slots */
	private static String slots(FriendMainActivity_old ranking) {
		// Each pair holds a slot's layout and the text view with its rank.
		int[][] slots = { { R.id.photoLayout, R.id.friends_list_first_text }, { R.id.photoLayout2, R.id.friends_list_second_text },
				{ R.id.photoLayout3, R.id.friends_list_thirdly_text }, { R.id.photoLayout4, R.id.friends_list_fourthly_text },
				{ R.id.photoLayout5, R.id.friends_list_fifth_text }, { R.id.photoLayout6, R.id.friends_list_sixth_text } };
		StringBuilder ranks = new StringBuilder();
		for (int[] slot : slots) {
			// Hidden slots are skipped, so a short last page yields only its own ranks.
			if (ranking.findViewById(slot[0]).getVisibility() == View.VISIBLE) {
				ranks.append(ranks.length() == 0 ? "" : " ").append(text(ranking.getWindow().getDecorView(), slot[1]));
			}
		}
		return ranks.toString();
	}

	/** A quick vertical swipe over the screen */
	private static void fling(Activity a, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up 10 ms apart at x 200 form one quick swipe; idling afterwards runs what
		// the gesture posted.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, (fromY + toY) / 2, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return text(v, R.id.text_places) + " " + text(v, R.id.text_name) + " " + text(v, R.id.text_star_num) + " "
				+ (v.findViewById(R.id.text_me).getVisibility() == View.VISIBLE ? "shown" : "gone");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
