package com.talledex.zjjk.sunshine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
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
		new Phone("b").send(0x05, "cdate", AppUtil.formatDate2(new Date()), "stime", 28800, "data", "30,30,30,30,30,");
		TestEnv.fetchFriends();
	}

	@Test
	public void rankingShowsFriendsAndMyRowInOrder() throws Exception {
		File head = new File(AppUtil.IMAGE_PATH + "head/headr.png");
		head.getParentFile().mkdirs();
		Files.copy(new File("src/main/res/drawable/ranking_default_photo.png").toPath(), head.toPath());
		FriendMainActivity ranking = Robolectric.buildActivity(FriendMainActivity.class).setup().get();
		ListView list = ranking.findViewById(R.id.lv_ranking);
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("1 小白 2.5 gone", row(list, 0));
		assertEquals("2 星友" + me + " 0 shown", row(list, 1));
		assertEquals("3 阿明 0 gone", row(list, 2));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(ranking.getResources().getColor(R.color.ranking_green_alpha), ((ColorDrawable) first.getBackground()).getColor());
		// 我的头像来自本地文件并进了缓存，星友没有头像地址，用默认图
		assertEquals(1, ranking.imagesCache.size());
	}

	@Test
	public void oldRankingOpensOnItsOwnLayoutWithTheSameData() {
		FriendMainActivity_old ranking = Robolectric.buildActivity(FriendMainActivity_old.class).setup().get();
		TestEnv.waitFor(() -> ranking.findViewById(R.id.photoLayout3).getVisibility() == View.VISIBLE
				&& ranking.findViewById(R.id.photoLayout4).getVisibility() == View.GONE);
		ranking.findViewById(R.id.photoLayout).performClick();
		View popup = shadowOf(ranking.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("小白:   ", ((TextView) popup.findViewById(R.id.popwindow_item_text)).getText().toString());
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
