/*
 * Each test builds one screen directly with Robolectric, after TestEnv.init alone or
 * TestEnv.withServer plus a registration, and checks the result on up to three sides: the shown
 * text, the phone's stored settings through SettingDAO, UserDAO or BaseDAO, and the server's
 * record through CmdServer "show". Server work runs off the main thread, so results are awaited
 * with TestEnv.waitFor. The static helpers at the end are shared with MenuFragmentTest: toast()
 * idles the main looper before reading the latest toast, next() pops the next started Intent and
 * reports its class or else its action, and back() taps the title bar's 返回 view.
 */
package com.talledex.zjjk.sunshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.WeChatWeb;
import com.talledex.zjjk.alarmReceiver.BeginListeningSportAlarmReceiver;
import com.talledex.zjjk.alarmReceiver.ShutdownAlarmReceiver;
import com.talledex.zjjk.cmd.impl.Cmd01;
import com.talledex.zjjk.cmd.impl.Cmd09;
import com.talledex.zjjk.cmd.impl.Cmd13;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.sunshine.wxapi.WXEntryActivity;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.view.CircleImageView;
import com.talledex.zjjk.vo.UserVo;

import cmdserver.CmdServer;

/** Profile, WeChat login, policy binding, points, health plan, event pages and settings, each from its screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/** The first user the server registers after a reset */
	private static final String USER = "100001";

	@Test
	public void profileIsSavedThroughTheServer() throws Exception {
		TestEnv.withServer();
		TestEnv.sendRegistration();
		BaseInfoForm form = Robolectric.buildActivity(BaseInfoForm.class).setup().get();
		assertEquals("游客", text(form, R.id.baseinfo_nickNameText));
		// type() sets the EditText's text directly; no key events are sent.
		type(form, R.id.sun_age_edit, "33");
		type(form, R.id.sun_height_edit, "168");
		type(form, R.id.sun_weight_edit, "55.5");
		// This radio button is stored as sex 2, as the joined assertion below shows.
		form.findViewById(R.id.radio_gril).performClick();
		click(form, R.id.sun_baseinfo_saveBtn);
		// The form finishes only after the server's answer, so the wait covers the round trip.
		TestEnv.waitFor(form::isFinishing);
		assertEquals("保存成功", toast());
		UserVo vo = UserDAO.getUserVo();
		// The four fields are joined so a single assertion shows all of them on failure.
		assertEquals("33 168 55.5 2", vo.age + " " + vo.height + " " + vo.weight + " " + vo.sex);
		String user = CmdServer.operator("show " + USER);
		// The server's record is the failure message, so a mismatch prints what was stored.
		assertTrue(user, user.contains("\"age\":33") && user.contains("\"height\":168") && user.contains("\"weight\":55.5"));
	}

	@Test
	public void profileOutOfRangeGivesTheCodesMessageAndSendsNothing() throws Exception {
		TestEnv.withServer();
		TestEnv.sendRegistration();
		BaseInfoForm form = Robolectric.buildActivity(BaseInfoForm.class).setup().get();
		// Bounds traced: age 81 is refused and 15 accepted; height 99 refused and 200 accepted;
		// weight 200.5 refused, each with its own toast.
		type(form, R.id.sun_age_edit, "81");
		click(form, R.id.sun_baseinfo_saveBtn);
		assertEquals("年龄应该在15~80岁之间,请重新录入!", toast());
		type(form, R.id.sun_age_edit, "15");
		type(form, R.id.sun_height_edit, "99");
		click(form, R.id.sun_baseinfo_saveBtn);
		assertEquals("身高应该在100~200公斤之间,请重新录入!", toast());
		type(form, R.id.sun_height_edit, "200");
		type(form, R.id.sun_weight_edit, "200.5");
		click(form, R.id.sun_baseinfo_saveBtn);
		assertEquals("体重应该在30~200公斤之间,请重新录入!", toast());
		assertFalse(form.isFinishing());
		// The server never received the accepted age 15, so no refused save sent anything.
		assertFalse(CmdServer.operator("show " + USER).contains("\"age\":15"));
		// 游客点登录：这里没有安装微信
		click(form, R.id.sun__baseinfo_login_img_btn);
		assertEquals("请先在手机上安装微信!", toast());
	}

	@Test
	public void weChatLoginBindsTheUserAndShowsHim() throws Exception {
		Application app = TestEnv.withServer();
		TestEnv.sendRegistration();
		WeChatWeb.start();
		// This Intent stands in for a WeChat SDK answer: errcode 0, a login transaction and an
		// auth code.
		Intent resp = new Intent(app, WXEntryActivity.class).putExtra("wx_resp_errcode", 0)
				.putExtra("wx_resp_transaction", "login").putExtra("wx_resp_code", "C0DE");
		// no token and no user stored: the login fails and the screen closes without the profile
		WXEntryActivity failed = Robolectric.buildActivity(WXEntryActivity.class, resp).setup().get();
		// The stub has no answers yet, so the exchange fails and the screen closes by itself.
		TestEnv.waitFor(failed::isFinishing);
		shadowOf(Looper.getMainLooper()).idle();
		// TestEnv.sent checks that a broadcast with this action went out.
		assertTrue(TestEnv.sent(WXEntryActivity.LOGIN_ERROR));
		assertNull(shadowOf(failed).getNextStartedActivity());
		// The progress dialog shown during login is gone.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A restarted stub returns its base address; the answers below make the same login
		// succeed.
		String web = WeChatWeb.start();
		WeChatWeb.answer("/sns/oauth2/access_token",
				"{\"access_token\":\"AT\",\"expires_in\":7200,\"refresh_token\":\"RT\",\"openid\":\"OID\",\"unionid\":\"UID\"}");
		WeChatWeb.answer("/sns/userinfo", "{\"openid\":\"OID\",\"nickname\":\"小明\",\"sex\":1,\"language\":\"zh_CN\","
				+ "\"headimgurl\":\"" + web + "head.png\",\"unionid\":\"UID\"}");
		WeChatWeb.answer("/head.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, resp).setup().get();
		TestEnv.waitFor(wx::isFinishing);
		// The first request to the stub carries the code from the SDK answer.
		assertTrue(WeChatWeb.requests.get(0), WeChatWeb.requests.get(0).contains("code=C0DE"));
		assertEquals(BaseInfoForm.class.getName(), next(wx));
		// Login also broadcasts to the menu so it can redraw as logged in.
		assertTrue(TestEnv.sent("com.talledex.zjjk.fragment.login.succ.menu"));
		assertTrue(CmdServer.operator("show " + USER).contains("\"nickname\":\"小明\""));
		BaseInfoForm form = Robolectric.buildActivity(BaseInfoForm.class).setup().get();
		assertEquals("小明", text(form, R.id.baseinfo_nickNameText));
		assertEquals("保单\r\n绑定", text(form, R.id.sun__baseinfo_login_img_btn));
		// Once the head image is saved, the photo layout's first child is a CircleImageView.
		View photo = ((LinearLayout) form.findViewById(R.id.sun_baseinfo_photo_layout)).getChildAt(0);
		assertTrue(photo instanceof CircleImageView);
	}

	@Test
	public void weChatShareAndInviteAnswersToastAndBroadcast() throws Exception {
		// No server is needed: share and invite answers are handled on the phone alone.
		Application app = TestEnv.init();
		assertEquals("分享成功", wxAnswer(app, 0, "share"));
		assertEquals("邀请发送成功", wxAnswer(app, 0, "invite"));
		Intent invite = shadowOf(app).getBroadcastIntents().get(0);
		// A successful invite broadcasts INVITE_SUC with inviteVal 1; the count check below shows
		// that cancel and failure broadcast nothing.
		assertEquals(WXEntryActivity.INVITE_SUC + " 1", invite.getAction() + " " + invite.getIntExtra("inviteVal", 0));
		assertEquals("取消邀请", wxAnswer(app, -2, "invite"));
		assertEquals("分享失败", wxAnswer(app, -4, "share"));
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void policyBindingSendsNameAndIdAndRebindsWeChat() throws Exception {
		TestEnv.withServer();
		TestEnv.sendRegistration();
		// Stored user info stands in for a finished WeChat login, so the binding also sends the
		// nickname.
		BaseDAO.saveParam("userinfo_data", "{\"openid\":\"OID\",\"nickname\":\"小明\",\"unionid\":\"UID\"}");
		ChitBindForm form = Robolectric.buildActivity(ChitBindForm.class).setup().get();
		type(form, R.id.userNameEdit, "张三");
		// An 18-character ID ending in X passes the length check.
		type(form, R.id.idCardEdit, "11010519491231002X");
		click(form, R.id.saveBtn);
		TestEnv.waitFor(form::isFinishing);
		assertEquals("张三 11010519491231002X", SettingDAO.getSettingString("name", "") + " " + SettingDAO.getSettingString("idNumber", ""));
		assertTrue(TestEnv.sent(ChitBindForm.UPDATEUSERSTATUS));
		String user = CmdServer.operator("show " + USER);
		assertTrue(user, user.contains("\"pid\":\"11010519491231002X\"") && user.contains("\"nickname\":\"小明\""));
	}

	@Test
	public void policyBindingRefusals() throws Exception {
		TestEnv.withServer();
		TestEnv.sendRegistration();
		ChitBindForm form = Robolectric.buildActivity(ChitBindForm.class).setup().get();
		type(form, R.id.idCardEdit, "11010519491231002X");
		click(form, R.id.saveBtn);
		// The name is checked first, so the ID is not looked at yet.
		assertEquals("姓名不能为空!", toast());
		type(form, R.id.userNameEdit, "张三");
		// 16 characters: refused by the 18-character rule.
		type(form, R.id.idCardEdit, "1101051949123100");
		click(form, R.id.saveBtn);
		assertEquals("身份证号必须是18位字符!", toast());
		// 该身份证号已由另一位用户绑定：服务器拒绝，表单留下，什么也不保存
		String mine = SettingDAO.getImei();
		SettingDAO.saveParam("imei", "another-phone");
		Cmd01.execute(UserDAO.getUserVo(), null);
		TestEnv.waitFor(() -> CmdServer.operator("show").contains("2 位用户"));
		Cmd13.execute("李四", "11010519491231002X", null).get();
		SettingDAO.saveParam("imei", mine);
		type(form, R.id.idCardEdit, "11010519491231002X");
		click(form, R.id.saveBtn);
		TestEnv.waitFor(() -> "该身份证号已绑定其他用户".equals(toast()));
		assertFalse(form.isFinishing());
		assertEquals("", SettingDAO.getSettingString("idNumber", ""));
	}

	@Test
	public void pointsShowTheScoreFrom0x13AndOpenRulesAndExchange() throws Exception {
		TestEnv.withServer();
		TestEnv.sendRegistration();
		// 积分存为数字、读作文字；0x13 带来服务器上的积分（还没赢过挑战赛：0），替换旧值
		UserDAO.saveParam("meScore", 35);
		// get() blocks until the fetch has stored the server's score.
		Cmd13.execute(null).get();
		CreditsExchangeForm form = Robolectric.buildActivity(CreditsExchangeForm.class).setup().get();
		assertEquals("0", text(form, R.id.credits_text));
		click(form, R.id.credits_text3);
		assertEquals(IntegralRuleForm.class.getName(), next(form));
		click(form, R.id.credits_Layout);
		// Intents are popped in click order, so voucher is the first row's and card the second's;
		// each then configures its own ExchangeFlowForm.
		Intent voucher = shadowOf(form).getNextStartedActivity();
		click(form, R.id.credits_Layout2);
		Intent card = shadowOf(form).getNextStartedActivity();
		ExchangeFlowForm flow = Robolectric.buildActivity(ExchangeFlowForm.class, voucher).setup().get();
		assertEquals("您现在有0积分", text(flow, R.id.integral_rule_text1));
		assertTrue(text(flow, R.id.integral_rule_text2).contains("50积分换取保险代金券"));
		flow = Robolectric.buildActivity(ExchangeFlowForm.class, card).setup().get();
		assertEquals("需要花费您500积分换取电话充值卡。", text(flow, R.id.integral_rule_text2));
		IntegralRuleForm rules = Robolectric.buildActivity(IntegralRuleForm.class).setup().get();
		// back() taps the title bar's 返回 view, which closes the rules screen.
		back(rules);
		assertTrue(rules.isFinishing());
		click(form, R.id.credits_title_image);
		assertTrue(form.isFinishing());
	}

	@Test
	public void goalHintOpensTheHealthPlanWhoseLinkComesFrom0x09() throws Exception {
		TestEnv.withServer();
		// With a server but no registration, the hint and plan screens still open.
		ElseHintForm hint = Robolectric.buildActivity(ElseHintForm.class).setup().get();
		// Tapping the hint opens the health plan and closes the hint.
		click(hint, R.id.else_hint_text);
		assertEquals(HealthSafeguardForm.class.getName(), next(hint));
		assertTrue(hint.isFinishing());
		HealthSafeguardForm plan = Robolectric.buildActivity(HealthSafeguardForm.class).setup().get();
		click(plan, R.id.health_btn);
		// No purchase link stored yet, so the button only shows a toast.
		assertEquals("暂时还没有购买链接喔~", toast());
		assertNull(shadowOf(plan).getNextStartedActivity());
		// Sets the link on the server; Cmd09 then fetches it into the phone's s13 setting.
		CmdServer.operator("set s13 http://plan.example/buy");
		Cmd09.execute();
		TestEnv.waitFor(() -> !SettingDAO.getSettingString("s13", "").isEmpty());
		click(plan, R.id.health_btn);
		Intent view = shadowOf(plan).getNextStartedActivity();
		// The fetched link is opened as an ACTION_VIEW Intent.
		assertEquals(Intent.ACTION_VIEW + " http://plan.example/buy", view.getAction() + " " + view.getDataString());
	}

	@Test
	public void eventPagesOpenAndGoBack() {
		TestEnv.init();
		EventForm event = Robolectric.buildActivity(EventForm.class).setup().get();
		// The event row opens the detail screen; event_image_but1 closes each screen.
		click(event, R.id.event_layout);
		assertEquals(EventDetailedForm.class.getName(), next(event));
		EventDetailedForm detail = Robolectric.buildActivity(EventDetailedForm.class).setup().get();
		click(detail, R.id.event_image_but1);
		assertTrue(detail.isFinishing());
		click(event, R.id.event_image_but1);
		assertTrue(event.isFinishing());
	}

	@Test
	public void settingTimesAreStoredWithTheirAlarms() {
		Application app = TestEnv.init();
		SettingForm form = Robolectric.buildActivity(SettingForm.class).setup().get();
		// Start 07:05; an end of 06:00 is refused since it is before the start; 21:30 is accepted.
		pickTime(form, R.id.beginTimeLayout, 7, 5);
		assertEquals("07:05开启", text(form, R.id.begin_time_val));
		pickTime(form, R.id.endTimeLayout, 6, 0);
		assertEquals("运动结束时间必须在开始时间之后！", toast());
		pickTime(form, R.id.endTimeLayout, 21, 30);
		assertEquals("21:30结束", text(form, R.id.end_time_val));
		assertEquals("07:05 21:30", SettingDAO.getSettingString("dayStartTime", "") + " " + SettingDAO.getSettingString("dayEndTime", ""));
		// Two change broadcasts: one per accepted time, none for the refused pick.
		assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(i -> ActionUtil.getAction(ActionUtil.ACTION_DAILY_SPORT_TIME_CHANGED).equals(i.getAction())).count());
		String alarms = "";
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Each alarm's PendingIntent is read back through its shadow to find which receiver it
		// targets.
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			alarms += shadowOf(a.operation).getSavedIntent().getComponent().getClassName() + " ";
		}
		assertTrue(alarms, alarms.contains(BeginListeningSportAlarmReceiver.class.getName()) && alarms.contains(ShutdownAlarmReceiver.class.getName()));
	}

	@Test
	public void powerSavingSwitchStoresTheModeAndTellsTheService() {
		TestEnv.init();
		SettingForm form = Robolectric.buildActivity(SettingForm.class).setup().get();
		// One click switches auto-monitoring off, stored as "0".
		click(form, R.id.switchCheck);
		assertEquals("0", SettingDAO.getSettingString("isAutoMonitor", ""));
		assertTrue(TestEnv.sent(ActionUtil.getAction(ActionUtil.ACTION_STOP_MONITOR)) && TestEnv.sent(ActionUtil.getAction(ActionUtil.ACTION_MONITOR_MODEL_CHANGE)));
		// Advances the looper 250 ms so the form's delayed finish runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertTrue(form.isFinishing());
		// reload re-reads storage, so getVo reflects what was saved.
		SettingDAO.reload();
		assertFalse(SettingDAO.getVo().isAutoMonitor);
		form = Robolectric.buildActivity(SettingForm.class).setup().get();
		// A new form shows the box checked while isAutoMonitor is false.
		assertTrue(((android.widget.CheckBox) form.findViewById(R.id.switchCheck)).isChecked());
	}

	@Test
	public void settingRowsOpenTheirScreens() {
		TestEnv.init();
		SettingForm form = Robolectric.buildActivity(SettingForm.class).setup().get();
		click(form, R.id.blanceLayout);
		// The location row starts the system settings by action, so next() returns the action, not
		// a class.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(form));
		assertEquals("已开启", text(form, R.id.switchText));
		// rows and screens are parallel: rows[i] should open screens[i].
		int[] rows = { R.id.questionLayout, R.id.fuckLayout, R.id.aboutUsLayout, R.id.helpLayout, R.id.aboutAppLayout };
		Class<?>[] screens = { QuestionForm.class, SuggestForm.class, AboutForm.class, WalkStarSportForm.class, ConductPageForm.class };
		for (int i = 0; i < rows.length; i++) {
			click(form, rows[i]);
			Intent intent = shadowOf(form).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// 从设置再看引导：type 1 只浏览，不再注册
			assertEquals(screens[i] == ConductPageForm.class ? 1 : 0, intent.getIntExtra("type", 0));
		}
		back(form);
		assertTrue(form.isFinishing());
	}

	@Test
	public void faqAndAboutToggleTheirAnswersAndAboutCallsTheHotline() {
		TestEnv.init();
		QuestionForm faq = Robolectric.buildActivity(QuestionForm.class).setup().get();
		assertEquals(View.GONE, faq.findViewById(R.id.content9).getVisibility());
		click(faq, R.id.function9);
		assertEquals(View.VISIBLE, faq.findViewById(R.id.content9).getVisibility());
		click(faq, R.id.function9);
		assertEquals(View.GONE, faq.findViewById(R.id.content9).getVisibility());
		AboutForm about = Robolectric.buildActivity(AboutForm.class).setup().get();
		click(about, R.id.function3);
		assertEquals(View.VISIBLE, about.findViewById(R.id.content3).getVisibility());
		// The call button asks for confirmation; the positive button and idle deliver the call
		// Intent.
		click(about, R.id.tell_btn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(about).getNextStartedActivity();
		// The call goes to tel: plus the number shown on the screen.
		assertEquals(Intent.ACTION_CALL + " tel:" + text(about, R.id.text_phone), call.getAction() + " " + call.getDataString());
	}

	@Test
	public void feedbackGoesToTheServer() throws Exception {
		TestEnv.withServer();
		TestEnv.sendRegistration();
		SuggestForm form = Robolectric.buildActivity(SuggestForm.class).setup().get();
		// An empty submission is refused on the phone.
		click(form, R.id.submit_btn);
		assertEquals("对不起，参数错误！", toast());
		type(form, R.id.suggestEdit, "计步很准");
		click(form, R.id.submit_btn);
		// The field clears at once, before the server answers.
		assertEquals("", text(form, R.id.suggestEdit));
		TestEnv.waitFor(() -> "感谢您的反馈".equals(toast()));
		assertTrue(CmdServer.operator("show " + USER).contains("\"text\":\"计步很准\""));
	}

	@Test
	public void updateCheckSaysUpToDateOrOffersTheDownload() throws Exception {
		TestEnv.withServer();
		SettingForm form = Robolectric.buildActivity(SettingForm.class).setup().get();
		click(form, R.id.softLayout);
		// With no newer package on the server, the check reports the installed version as current.
		TestEnv.waitFor(() -> "您安装的是 V1.5，已是最新版!".equals(toast()));
		File apk = File.createTempFile("update", ".apk");
		// Offers the temp file to the server as a newer package with its note, which the next
		// check shows in a dialog.
		CmdServer.operator("apk " + apk + " 1 10 修正计步");
		click(form, R.id.softLayout);
		TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("修正计步", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting opens the download through ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, next(form));
	}

	/**
	 * Builds WXEntryActivity from a fake SDK answer; it finishes at once, and the toast it left is
	 * returned.
	 */
	private static String wxAnswer(Application app, int errCode, String transaction) {
		Intent resp = new Intent(app, WXEntryActivity.class).putExtra("wx_resp_errcode", errCode).putExtra("wx_resp_transaction", transaction);
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, resp).setup().get();
		assertTrue(wx.isFinishing());
		return toast();
	}

	/**
	 * updateTime plus the positive button run the form's listener as if the user picked the time.
	 */
	private static void pickTime(SettingForm form, int row, int hour, int minute) {
		click(form, row);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps the title bar's 返回 (android:onClick in the layout) */
	static void back(Activity a) {
		ArrayList<View> views = new ArrayList<View>();
		// Finds views by their text; if none shows 返回, get(0) throws.
		a.getWindow().getDecorView().findViewsWithText(views, "返回", View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The class, or else the action, of the next Activity started */
	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Implicit Intents, such as system settings or a URL, have no component, so their action
		// is reported.
		return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
	}

	static String toast() {
		// Idles the main looper first so a toast posted there has been shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
