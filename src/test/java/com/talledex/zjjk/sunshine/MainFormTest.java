/*
 * Robolectric tests walk the app's start by hand: each Activity is built from the Intent the
 * previous one started, so MainForm leads to OpeningForm, OpeningForm to ConductPageForm, and the
 * system never launches anything itself. Tests that need the command server call
 * TestEnv.withServer, and register() also sends a registration so MainForm starts as a registered
 * user. Registration and fetches run off the main thread, so the tests wait with TestEnv.waitFor
 * on stored settings, thread-pool activity or finishing state before asserting. The static
 * SensorServiceForSunshine.showOpening is set before each registered start so its value never
 * depends on an earlier test.
 */
package com.talledex.zjjk.sunshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.calculator.model.SportShow;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.fragment.MenuFragment;
import com.talledex.zjjk.fragment.SportFragment;
import com.talledex.zjjk.svc.SensorServiceForSunshine;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.utils.ThreadPool;

import cmdserver.CmdServer;

/** The start of the app: launcher → MainForm → splash → guide and registration → home page with its sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class MainFormTest {

	/** First run: splash, guide, its last page registers (0x01); MainForm then fetches params (0x09) and profile (0x13). */
	@Test
	public void firstRunRegistersAndFetchesParamsAndProfile() throws Exception {
		// A fresh environment with a server but no registration, so MainForm's first start must
		// lead to the splash.
		TestEnv.withServer();
		MainForm main = Robolectric.buildActivity(MainForm.class).setup().get();
		// next() both checks that MainForm started OpeningForm and hands over that exact Intent,
		// extras included, to build the splash.
		OpeningForm opening = Robolectric.buildActivity(OpeningForm.class, next(main, OpeningForm.class)).setup().get();
		// The splash closes itself after a delay; waitFor spans it before the guide's Intent is
		// read from the finished splash.
		TestEnv.waitFor(opening::isFinishing);
		ConductPageForm guide = Robolectric.buildActivity(ConductPageForm.class, next(opening, ConductPageForm.class)).setup().get();
		TextView button = guide.findViewById(R.id.conduct_text);
		// Two clicks page through the guide; only on its last page does the button read 立即体验, and
		// the third click below starts registration.
		button.performClick();
		button.performClick();
		assertEquals("立即体验", button.getText().toString());
		button.performClick();
		// anchiveid comes only with the profile (0x13); the server's s3 is 30, the app's default 0 (0x09)
		TestEnv.waitFor(() -> !UserDAO.getSettingString("anchiveid", "").isEmpty() && SettingDAO.getInt("s3", 0) == 30);
		// On success the guide finishes while MainForm stays open, so the user falls back to
		// MainForm, which then does the fetches awaited above.
		assertTrue(guide.isFinishing());
		assertFalse(main.isFinishing());
		assertFalse(SettingDAO.isNotRegisted());
		String anchiveid = UserDAO.getSettingString("anchiveid", "");
		// Exactly one user exists on the server, and its id equals the anchiveid the phone stored
		// from the profile.
		assertEquals("ok 1 位用户 [" + anchiveid + "]", CmdServer.operator("show"));
		// The "?" default could never match the server's record, so a missing local registdate
		// fails the test.
		assertTrue(CmdServer.operator("show " + anchiveid).contains("\"registdate\":\"" + SettingDAO.getSettingString("registdate", "?") + "\""));
	}

	/** Registration that cannot reach the server leaves the guide on its last page with the button usable again. */
	@Test
	public void guideRegistrationWithoutServerStaysUnregistered() {
		TestEnv.init();
		// Registration is pointed at an address where no server answers, so the request fails
		// instead of registering.
		SettingDAO.saveParam("serverIp", "127.0.0.2");
		ConductPageForm guide = Robolectric.buildActivity(ConductPageForm.class).setup().get();
		TextView button = guide.findViewById(R.id.conduct_text);
		button.performClick();
		button.performClick();
		button.performClick();
		// The button is disabled while the request is in flight and enabled again only once it has
		// failed.
		assertFalse(button.isEnabled());
		TestEnv.waitFor(button::isEnabled);
		assertFalse(guide.isFinishing());
		assertTrue(SettingDAO.isNotRegisted());
	}

	/** From Settings (type 1) the guide only shows its pages: its last button closes it and registers nobody. */
	@Test
	public void guideFromSettingsOnlyViews() throws Exception {
		// withServer returns the Context used to build the Intent; the extra type 1 selects the
		// view-only mode.
		Intent intent = new Intent(TestEnv.withServer(), ConductPageForm.class).putExtra("type", 1);
		ConductPageForm guide = Robolectric.buildActivity(ConductPageForm.class, intent).setup().get();
		TextView button = guide.findViewById(R.id.conduct_text);
		button.performClick();
		button.performClick();
		button.performClick();
		assertTrue(guide.isFinishing());
		// Zero users on the server proves the last click sent no registration.
		assertEquals("ok 0 位用户 []", CmdServer.operator("show"));
		assertTrue(SettingDAO.isNotRegisted());
	}

	/**
	 * A registered start shows the day page above and the menu behind; Back with the menu open shows the content. The
	 * hand guide's redraws end when the page closes.
	 */
	@Test
	public void registeredStartShowsSportPageAndMenu() throws Exception {
		register();
		SensorServiceForSunshine.showOpening = false;
		ActivityController<MainForm> controller = Robolectric.buildActivity(MainForm.class).setup();
		MainForm main = controller.get();
		// The menu fragment is added after setup returns, so both fragments are read only once it
		// exists.
		TestEnv.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) != null);
		SportFragment sport = (SportFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		assertEquals("今日运动", ((TextView) sport.getView().findViewById(R.id.text_date)).getText().toString());
		assertEquals("游客", ((TextView) menu.getView().findViewById(R.id.nickNameText)).getText().toString());
		assertEquals(4, ((ViewGroup) menu.getView().findViewById(R.id.menu_layout)).getChildCount());
		assertFalse(main.sm.isMenuShowing());
		// Tapping the user area on the day page opens the sliding menu held in main.sm.
		sport.getView().findViewById(R.id.userLayout).performClick();
		assertTrue(main.sm.isMenuShowing());
		// With the menu open, the first Back only closes it; the second Back below finishes
		// MainForm.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.sm.isMenuShowing());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// After destroy, the main looper's clock is advanced three seconds, running every delayed
		// post still queued for the closed page.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/**
	 * The day's goal (a type 6 row) on each of the three days before today opens the goal hint at start; two rows on one
	 * day are one day, and a hint a year ago is long past.
	 */
	@Test
	public void threeGoalDaysOpenTheGoalHint() throws Exception {
		register();
		SensorServiceForSunshine.showOpening = false;
		// After these rows only days -1 and -2 carry a goal row, since the two rows on day -1
		// count as one day.
		show(-365, 8);
		show(-1, 6);
		show(-1, 6);
		show(-2, 6);
		MainForm first = Robolectric.buildActivity(MainForm.class).setup().get();
		// The hint check runs on the default thread pool; waiting until no task is active makes
		// the missing ElseHintForm a real negative, not an early look.
		TestEnv.waitFor(() -> ((ThreadPoolExecutor) ThreadPool.getDefaultThreadPool()).getActiveCount() == 0);
		assertFalse(started(first, ElseHintForm.class));
		// Now days -1, -2 and -3 each hold a goal row, so the second start must open the hint.
		show(-3, 6);
		MainForm second = Robolectric.buildActivity(MainForm.class).setup().get();
		TestEnv.waitFor(() -> started(second, ElseHintForm.class));
	}

	/** A sport show of the type on the day that many days from today */
	private static void show(int days, int type) {
		// Calendar.add on DAY_OF_YEAR rolls over month and year ends, e.g. -3 from the 2nd of a
		// month lands on the previous month's last days.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, days);
		SportShow show = new SportShow();
		show.sportDate = AppUtil.formatDate2(day);
		show.type = type;
		SensorDAO.getInstance().saveSportShow(show);
	}

	/** Whether the Activity has started one of that class */
	private static boolean started(Activity from, Class<?> cls) {
		// getNextStartedActivity removes each Intent it returns, so this loop drains the queue up
		// to the first match; consumed Intents are not seen by later calls.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			// Every started Intent is assumed to name its component.
			if (cls.getName().equals(i.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** Once registered, the splash shows on the day's first start only. */
	@Test
	public void splashOnceADay() throws Exception {
		register();
		SensorServiceForSunshine.showOpening = false;
		MainForm first = Robolectric.buildActivity(MainForm.class).setup().get();
		// Even registered, the day's first start still goes through the splash.
		OpeningForm opening = Robolectric.buildActivity(OpeningForm.class, next(first, OpeningForm.class)).setup().get();
		TestEnv.waitFor(opening::isFinishing);
		// A registered user's splash starts nothing after closing, unlike the first run where it
		// led to the guide.
		assertNull(shadowOf(opening).getNextStartedActivity());
		MainForm second = Robolectric.buildActivity(MainForm.class).setup().get();
		// The second start on the same day starts no Activity at all, so no splash.
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	/** Without a mounted SD card MainForm says so in the status bar, closes and starts nothing. */
	@Test
	public void noSdCardClosesMainForm() {
		TestEnv.init();
		// The shadowed storage state is set before MainForm is built, since the check happens
		// during its creation.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainForm main = Robolectric.buildActivity(MainForm.class).setup().get();
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		// The first notification posted carries the message in its EXTRA_TEXT.
		Notification n = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("程序启动失败！请插入SD卡！", n.extras.getString(Notification.EXTRA_TEXT));
	}

	/**
	 * Shared start for registered tests: a server, then a completed registration.
	 */
	private static void register() throws Exception {
		TestEnv.withServer();
		TestEnv.sendRegistration();
	}

	/** The Activity that a (finished or running) Activity started, as the system would start it next. */
	private static Intent next(Activity from, Class<?> expected) {
		// Pops the next started Intent; if nothing was started, getComponent on null fails the
		// test with a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
