/*
 * Tests of the side menu behind MainForm, each started as a registered user through start(), which
 * waits for the menu fragment and then clears the started-Activity queue so next() sees only what
 * the click under test opened. The click, text, next and toast helpers come from MenuScreensTest;
 * toast() idles the main looper before reading the latest toast. WeChat's web endpoints are
 * answered by the local WeChatWeb stub, and CmdServer.operator commands both inspect the server
 * ("show") and steer its notion of today ("today").
 */
package com.talledex.zjjk.sunshine;

import static com.talledex.zjjk.sunshine.MenuScreensTest.click;
import static com.talledex.zjjk.sunshine.MenuScreensTest.next;
import static com.talledex.zjjk.sunshine.MenuScreensTest.text;
import static com.talledex.zjjk.sunshine.MenuScreensTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.cmd.impl.Cmd01;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.WeChatWeb;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.svc.SensorServiceForSunshine;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.view.CircleImageView;

import cmdserver.CmdServer;

/** The side menu behind MainForm: login state, the rows it opens, data sync; exit from Settings closes MainForm. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

	/**
	 * With no WeChat tokens stored the user is a guest: rows 0, 1 and 3 answer with a toast, while
	 * row 2, Settings and the photo open their screens.
	 */
	@Test
	public void guestIsAskedToLogInWhereTheCodeSaysSo() throws Exception {
		registered();
		MainForm main = start();
		assertEquals("登录 游客", text(main, R.id.sun_login_img_btn) + " " + text(main, R.id.nickNameText));
		ViewGroup rows = main.findViewById(R.id.menu_layout);
		// Row order in menu_layout is history, partner, health plan, points, as the toasts and the
		// later screen list show.
		rows.getChildAt(0).performClick();
		assertEquals("请登录之后,再进入历史!", toast());
		rows.getChildAt(1).performClick();
		assertEquals("请登录之后,再进入搭伴儿!", toast());
		rows.getChildAt(3).performClick();
		assertEquals("请登录之后,再进入积分商城!", toast());
		// The test device has no WeChat app, so login gives a toast and starts nothing.
		click(main, R.id.sun_login_img_btn);
		assertEquals("请先在手机上安装微信!", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
		rows.getChildAt(2).performClick();
		assertEquals(HealthSafeguardForm.class.getName(), next(main));
		click(main, R.id.settingLayout);
		assertEquals(SettingForm.class.getName(), next(main));
		click(main, R.id.sun_photo_layout);
		assertEquals(BaseInfoForm.class.getName(), next(main));
	}

	/**
	 * Stored tokens make MainForm refresh them at start, read the user's info and download the
	 * head image, all from the stub.
	 */
	@Test
	public void weChatUserIsShownAfterTheTokenRefreshAndOpensEveryRow() throws Exception {
		registered();
		String web = WeChatWeb.start();
		// answer() maps a path to a canned body; headimgurl points back at the stub, so the image
		// download is served locally too.
		WeChatWeb.answer("/sns/oauth2/refresh_token", "{\"access_token\":\"AT2\",\"refresh_token\":\"RT\",\"openid\":\"OID\"}");
		WeChatWeb.answer("/sns/userinfo", "{\"openid\":\"OID\",\"nickname\":\"小明\",\"headimgurl\":\"" + web + "head.png\",\"unionid\":\"UID\"}");
		// The launcher icon's bytes serve as a decodable image for the head picture.
		WeChatWeb.answer("/head.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
		BaseDAO.saveParam("access_token", "AT");
		BaseDAO.saveParam("refresh_token", "RT");
		MainForm main = start();
		// the head image is saved after the name: a redraw in between (0x4A's answer) shows the name alone
		TestEnv.waitFor(() -> "小明".equals(text(main, R.id.nickNameText))
				&& ((ViewGroup) main.findViewById(R.id.sun_photo_layout)).getChildAt(0) instanceof CircleImageView);
		// The first request the stub saw is the refresh, carrying the stored refresh token RT; the
		// request text is the failure message.
		assertTrue(WeChatWeb.requests.get(0), WeChatWeb.requests.get(0).contains("refresh_token=RT"));
		// A logged-in user's login button turns into the policy-binding button.
		assertEquals("保单\r\n绑定", text(main, R.id.sun_login_img_btn));
		// 用户信息有变：MainForm 经0x4B绑定并保存
		TestEnv.waitFor(() -> !BaseDAO.getSettingString("userinfo_data", "").isEmpty());
		// 100001 is the first user the server registers after a reset.
		assertTrue(CmdServer.operator("show 100001").contains("\"nickname\":\"小明\""));
		ViewGroup rows = main.findViewById(R.id.menu_layout);
		// Index i of this array is the row index clicked.
		Class<?>[] screens = { SportHistoryForm.class, FriendCircleForm.class, HealthSafeguardForm.class, CreditsExchangeForm.class };
		for (int i = 0; i < screens.length; i++) {
			rows.getChildAt(i).performClick();
			assertEquals(screens[i].getName(), next(main));
		}
		// Logged in, the same button now opens ChitBindForm.
		click(main, R.id.sun_login_img_btn);
		assertEquals(ChitBindForm.class.getName(), next(main));
	}

	@Test
	public void syncFetchesEveryDayBackToTheRegistrationDate() throws Exception {
		TestEnv.withServer();
		// Registration is dated two days before the phone's today.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -2);
		String registdate = AppUtil.formatDate2(day);
		// "today <date>" makes the server treat that date as today while registering; a bare
		// "today" restores the real date.
		CmdServer.operator("today " + registdate);
		TestEnv.sendRegistration();
		CmdServer.operator("today");
		MainForm main = start();
		click(main, R.id.dataUploadLayout);
		assertEquals("正在同步，请稍候！", toast());
		TestEnv.waitFor(() -> ShadowToast.showedToast("数据同步完成!"));
		day.add(Calendar.DAY_OF_YEAR, 1);
		// Day -1, between registration and today, now has a stored result.
		assertNotNull(SensorDAO.getInstance().getSportResultVo(AppUtil.formatDate2(day)));
		// 注册当天不取（循环到注册日即停）
		assertNull(SensorDAO.getInstance().getSportResultVo(registdate));
		// The sync leaves the stored registration date unchanged.
		assertEquals(registdate, SettingDAO.getSettingString("registdate", ""));
		// registered again on a day after the phone's today (its clock was set back): the sync ends at today
		day.add(Calendar.DAY_OF_YEAR, 3);
		// A new imei makes Cmd01 register as a different device, on the server's shifted today.
		SettingDAO.saveParam("imei", "imei-2");
		CmdServer.operator("today " + AppUtil.formatDate2(day));
		boolean[] registered = { false };
		// The Handler callback only flags that an answer came; the assignment's value true is what
		// the callback returns.
		Cmd01.execute(UserDAO.getUserVo(), new Handler(Looper.getMainLooper(), m -> registered[0] = true));
		TestEnv.waitFor(() -> registered[0]);
		CmdServer.operator("today");
		// Clears recorded toasts so the first sync's completion toast cannot satisfy the next
		// wait.
		ShadowToast.reset();
		click(main, R.id.dataUploadLayout);
		TestEnv.waitFor(() -> ShadowToast.showedToast("数据同步完成!"));
	}

	@Test
	public void exitFromSettingsClosesMainForm() throws Exception {
		registered();
		MainForm main = start();
		// SettingForm is built on its own; confirming exit must close it and the MainForm built
		// before.
		SettingForm form = Robolectric.buildActivity(SettingForm.class).setup().get();
		form.findViewById(R.id.exitLayout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
		assertTrue(main.isFinishing());
	}

	private static void registered() throws Exception {
		TestEnv.withServer();
		TestEnv.sendRegistration();
	}

	/** A registered user's start of MainForm, the splash already seen */
	private static MainForm start() {
		// Static flag set before every start so earlier tests cannot leave it changed.
		SensorServiceForSunshine.showOpening = false;
		MainForm main = Robolectric.buildActivity(MainForm.class).setup().get();
		// Waits for the menu fragment, which is added after setup returns.
		TestEnv.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) != null);
		// Drops anything started during start-up, such as the splash, so next() reports only the
		// click under test.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}
}
