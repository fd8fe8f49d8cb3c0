/*
 * Robolectric tests for the sport screens: the day page inside MainForm, a session's detail page,
 * the help and cartoon pages, the manual-time dialog, the lock screen, sharing and the achievement
 * calendar. Tests needing the server call TestEnv.withServer, and register when the page needs an
 * account; the others only call TestEnv.init. Sessions are written straight into the local store
 * by storeSession, in the rows the calculator writes. Server-side data is sent through a Phone or
 * uploaded by the app's own Cmd05. Drawn figures are read back by replaying a view's draw into a
 * Canvas that records drawText.
 */
package com.talledex.zjjk.sunshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.calculator.YHKY_Util;
import com.talledex.zjjk.calculator.model.SportSection;
import com.talledex.zjjk.calculator.model.SportShow;
import com.talledex.zjjk.cmd.impl.Cmd05;
import com.talledex.zjjk.db.HistoryRecordDAO;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.db.SensorDB;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.entity.HistoryVo;
import com.talledex.zjjk.fragment.SportFragment;
import com.talledex.zjjk.sunshine.txqq.AddActivity;
import com.talledex.zjjk.sunshine.txqq.Authorize;
import com.talledex.zjjk.svc.SensorServiceForSunshine;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.SensorDataVo;
import com.talledex.zjjk.vo.SportResultVo;
import com.talledex.zjjk.view.GraphView;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.talledex.zjjk.utils.ActionUtil;
import com.wellerel.yhky.company.sport.StepManualDialog;

import cmdserver.CmdServer;
import cmdserver.Phone;

/** The sport screens opened from the day page and the menu. */
@RunWith(RobolectricTestRunner.class)
public class SportScreensTest {

	/** Today's figures from the store, the circle cycling steps, stars and calories, one longest-run clock, the timeline. */
	@Test
	public void dayPageShowsToday() throws Exception {
		TestEnv.withServer();
		TestEnv.register();
		// One star session of five two-minute periods today, so the longest-run clock below reads
		// ten minutes.
		storeSession(AppUtil.formatDate2(new Date()), 1, 36000, 39.90);
		// The live step count lives in the DAO's cached figures object, so writing the field is
		// enough for the page to show it.
		SportResultDAO.getVo().totalStepCount = 4321;
		SportFragment day = openDayPage();
		View page = day.getView();
		assertEquals("今日运动", text(page, R.id.text_date));
		assertEquals("最长持续时间", text(page, R.id.stepTextDis));
		assertEquals("00:10", text(page, R.id.stepTextVal));
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.stepTimeLayout)).getChildCount());
		View circle = page.findViewById(R.id.canvasLayout);
		// The circle starts on steps; each click moves steps → stars → calories and then back to
		// steps, which the three clicks trace.
		assertTrue(texts(circle, null).contains("4321步"));
		circle.performClick();
		// 1.5 and 200 are the stars and calories storeSession gives the section.
		assertTrue(texts(circle, null).contains("1.5"));
		circle.performClick();
		assertTrue(texts(circle, null).contains("200卡路里"));
		circle.performClick();
		assertTrue(texts(circle, null).contains("4321步"));
		ViewGroup timeline = (ViewGroup) page.findViewById(R.id.listViewLayout);
		assertEquals(1, timeline.getChildCount());
		assertEquals("一段星运动", text(timeline.getChildAt(0), R.id.msgSportText));
		timeline.getChildAt(0).findViewById(R.id.contentLayout).performClick();
		// A row tap starts SportInfoForm with the day's whole list and the row's index;
		// sessionShowsRouteChartAndAnalysis builds the same intent by hand.
		Intent open = shadowOf(day.getActivity()).getNextStartedActivity();
		assertEquals(SportInfoForm.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("position", -1));
		assertEquals(1, ((List<?>) open.getSerializableExtra(SensorDB.SportShow.TABLE_NAME)).size());
	}

	/**
	 * Arrows and swipes move within registration day..today; a day with nothing stored comes from the server (0x17),
	 * with its half star, and is drawn also when it has steps and no energy.
	 */
	@Test
	public void dayPageBrowsesDaysAndFetchesFromServer() throws Exception {
		TestEnv.withServer();
		// Registration is dated two days back. The server's date is moved there for the sign-up
		// and set back afterwards, so the page's first day is the day before yesterday.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -2);
		String registered = AppUtil.formatDate2(c);
		String registeredText = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
		c.add(Calendar.DAY_OF_YEAR, 1);
		String yesterdayText = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
		CmdServer.operator("today " + registered);
		TestEnv.register();
		CmdServer.operator("today");
		Phone phone = new Phone(SettingDAO.getImei());
		// c now holds yesterday: six periods of energy 65 give the twelve-minute clock and the 6.5
		// stars checked below.
		phone.send(0x05, "cdate", AppUtil.formatDate2(c), "stime", 36000, "data", "65,65,65,65,65,65,", "weight", 60);
		// The registration day has a single zero-energy period and only a step total, so it must
		// still be drawn when there are steps but no energy.
		phone.send(0x05, "cdate", registered, "stime", 36000, "data", "0,", "tsteps", 1500);
		final View page = openDayPage().getView();
		View circle = page.findViewById(R.id.canvasLayout);

		page.findViewById(R.id.left_trigon_img).performClick();
		assertEquals(yesterdayText, text(page, R.id.text_date));
		// Neither day is stored locally, so each value shows only once the server's answer has
		// arrived; hence the waits instead of plain asserts.
		TestEnv.waitFor(() -> "00:12".equals(text(page, R.id.stepTextVal)));
		circle.performClick();
		assertTrue(texts(circle, null).contains("6.5"));
		circle.performClick();
		// Two more clicks bring the circle back to steps before the next day is opened.
		circle.performClick();
		swipe(page, 1);
		assertEquals(registeredText, text(page, R.id.text_date));
		// On the first allowed day the left arrow is hidden, and one more swipe only shows the "no
		// more" toast.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.left_trigon_img).getVisibility());
		TestEnv.waitFor(() -> texts(circle, null).contains("1500步"));
		swipe(page, 1);
		// Toasts are posted to the main looper, so it is idled before the latest toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有了！", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.right_trigon_img).performClick();
		assertEquals("今日运动", text(page, R.id.text_date));
		swipe(page, -1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("不要着急，明天迟早会到的。", ShadowToast.getTextOfLatestToast());
		// Waiting for the loading dialog to close lets the test end only after the server's days
		// have come.
		awaitServerDays();
	}

	/** Live steps (117) show for a second per broadcast; the calculator's refresh (114) redraws time and circle. */
	@Test
	public void dayPageFollowsLiveStepsAndRefresh() throws Exception {
		Application app = TestEnv.withServer();
		TestEnv.register();
		storeSession(AppUtil.formatDate2(new Date()), 1, 36000, 39.90);
		View page = openDayPage().getView();
		// Set after the page opened, so only the broadcast below can bring 5000 to the screen.
		SportResultDAO.getVo().totalStepCount = 5000;
		app.sendBroadcast(new Intent(ActionUtil.getAction(ActionUtil.ACTION_RECEIVE_SENSOR_DATA)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("步数", text(page, R.id.stepTextDis));
		assertEquals("5000", text(page, R.id.stepTextVal));
		// The live count stays up for one second; after that the label goes back to the longest
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("最长持续时间", text(page, R.id.stepTextDis));
		SportResultVo figures = new SportResultVo();
		// 15 is shown as 00:30 below, so the page shows twice maxEffectTime as minutes.
		// shareShowsTodayAndSharesToWeibo checks the same doubling.
		figures.maxEffectTime = 15;
		figures.energy = 500;
		SportResultDAO.saveSportResultVo(figures);
		app.sendBroadcast(new Intent(ActionUtil.getAction(ActionUtil.ACTION_UPDATE_GRAPH)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:30", text(page, R.id.stepTextVal));
		View circle = page.findViewById(R.id.canvasLayout);
		circle.performClick();
		// Two clicks move the circle from steps to calories.
		circle.performClick();
		assertTrue(texts(circle, null).contains("500卡路里"));
	}

	/** In manual mode the start button opens the lock screen; its RESULT_OK puts the start button back. */
	@Test
	public void manualRunLocksScreenAndResetsStartButton() throws Exception {
		TestEnv.withServer();
		TestEnv.register();
		// Manual mode is stored as isAutoMonitor 0, and reload makes the settings take it up
		// before the page is built.
		SettingDAO.saveParam("isAutoMonitor", 0);
		SettingDAO.reload();
		SportFragment day = openDayPage();
		ImageView start = (ImageView) day.getView().findViewById(R.id.stepImg);
		assertEquals(R.drawable.sun_sport_start, shadowOf(start.getDrawable()).getCreatedFromResId());
		start.performClick();
		// The click changes the icon to stop and starts LockScreenForm for a result.
		assertEquals(R.drawable.sun_sport_stop, shadowOf(start.getDrawable()).getCreatedFromResId());
		ShadowActivity main = shadowOf(day.getActivity());
		Intent lock = main.getNextStartedActivityForResult().intent;
		assertEquals(LockScreenForm.class.getName(), lock.getComponent().getClassName());
		// Handing back RESULT_OK through the activity's shadow runs the page's result handling,
		// which restores the start icon.
		main.receiveResult(lock, Activity.RESULT_OK, new Intent());
		assertEquals(R.drawable.sun_sport_start, shadowOf(start.getDrawable()).getCreatedFromResId());
		awaitServerDays();
	}

	/** The day page's loading dialog closes once the server's days (0x17) have come. */
	private static void awaitServerDays() {
		TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** MainForm started by the launcher, registered, with the canvas guide already seen; the day's figures load 300 ms after the page. */
	private static SportFragment openDayPage() {
		// finger 1 marks the canvas guide as seen. With showOpening false the service's opening
		// screen is not shown.
		SettingDAO.saveParam("finger", 1);
		SensorServiceForSunshine.showOpening = false;
		MainForm main = Robolectric.buildActivity(MainForm.class).setup().get();
		// The page loads its figures 300 ms after it appears, so the looper is run that far before
		// anything is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return (SportFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** A horizontal swipe over the day page: finger right (1) for the day before, left (-1) for the day after. */
	private static void swipe(View page, int direction) {
		// Each MotionEvent carries times after the down time t, so the scroll view sees one
		// gesture of 200 ms.
		View scroll = page.findViewById(R.id.scrollView);
		long t = SystemClock.uptimeMillis();
		// The finger starts mid-width and moves 90% of half the width: for a 480 px view x is 240
		// and the finger ends at 456 (direction 1) or 24 (direction -1).
		float x = scroll.getWidth() / 2f, y = 50;
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + direction * x * 0.9f, y, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + direction * x * 0.9f, y, 0));
	}

	/** A timeline row's session: route and end markers on the map, addresses, chart, analysis, next/previous. */
	@Test
	public void sessionShowsRouteChartAndAnalysis() throws Exception {
		TestEnv.init();
		// the map library would otherwise sign in to its servers and fetch tiles
		MapsInitializer.setNetworkEnable(false);
		// Sessions at 36000 s (type 1, star) and 43200 s (type 2) are stored. The list comes back
		// newest first, so position 0 is the type-2 session.
		String day = AppUtil.formatDate2(new Date());
		storeSession(day, 1, 36000, 39.90);
		storeSession(day, 2, 43200, 39.95);
		List<SportShow> shows = SensorDAO.getInstance().getSportShowList(day);
		// as the day page's row tap sends them: the day's list and the row's index (newest first)
		Intent open = new Intent().putExtra("position", 0).putExtra(SensorDB.SportShow.TABLE_NAME, (Serializable) shows);
		SportInfoForm form = Robolectric.buildActivity(SportInfoForm.class, open).setup().get();
		TextView analysis = (TextView) form.findViewById(R.id.msgText1);
		assertTrue(analysis.getText().toString(), analysis.getText().toString().startsWith("这一段运动时间为10分钟"));
		AMap map = ((MapView) form.findViewById(R.id.map_view)).getMap();
		// The two markers are the route's start and end, each placed at one of the five stored
		// fixes.
		assertEquals(2, map.getMapScreenMarkers().size());
		// The chart is added about a second after the page opens, so the looper is run that long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup chart = (ViewGroup) form.findViewById(R.id.draw);
		assertTrue(chart.getChildAt(0) instanceof GraphView);

		// the geocoder knows the place now; the previous (older) session is a star session
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "北京市东城区");
		// The address is fed to the shadow of the Geocoder held inside the form's GeocodeSearch,
		// which the tests reach by reflection.
		Object search = ReflectionHelpers.getField(form, "geocoderSearch");
		shadowOf((Geocoder) ReflectionHelpers.getField(search, "mGeocoder")).setFromLocation(Arrays.asList(address));
		form.findViewById(R.id.rightImg).performClick();
		assertTrue(analysis.getText().toString().startsWith("到目前为止，你有一段星运动，运动时间是10分钟"));
		// The address comes from a background lookup, so the test waits until the start marker's
		// snippet shows it.
		TestEnv.waitFor(() -> "北京市东城区".equals(map.getMapScreenMarkers().get(0).getSnippet()));
		form.findViewById(R.id.rightImg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("木有了!", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.leftImg).performClick();
		assertTrue(analysis.getText().toString().startsWith("这一段运动时间为10分钟"));

		// a session's late addresses reach neither a step entry without a fix nor a session without points
		storeSession(day, 2, 50000, 0);
		List<SportShow> more = SensorDAO.getInstance().getSportShowList(day);
		SportShow step = new SportShow();
		step.sportDate = day;
		step.type = 7;
		step.steps = 3000;
		// The list is [43200 session, step entry of type 7, 50000 session] with position 1 on the
		// step entry. Left then right starts a lookup for the 43200 session and comes back before
		// it answers.
		open.putExtra(SensorDB.SportShow.TABLE_NAME, new ArrayList<SportShow>(Arrays.asList(more.get(1), step, more.get(0)))).putExtra("position", 1);
		SportInfoForm steps = Robolectric.buildActivity(SportInfoForm.class, open).setup().get();
		search = ReflectionHelpers.getField(steps, "geocoderSearch");
		shadowOf((Geocoder) ReflectionHelpers.getField(search, "mGeocoder")).setFromLocation(Arrays.asList(address));
		steps.findViewById(R.id.leftImg).performClick();
		steps.findViewById(R.id.rightImg).performClick();
		geocoded();
		// Left, right, right ends on the point-less 50000 session after a lookup started for
		// 43200; its analysis must still be the session text.
		steps.findViewById(R.id.leftImg).performClick();
		steps.findViewById(R.id.rightImg).performClick();
		steps.findViewById(R.id.rightImg).performClick();
		geocoded();
		assertTrue(((TextView) steps.findViewById(R.id.msgText1)).getText().toString().startsWith("这一段运动时间为10分钟"));
	}

	/** The address lookups started so far have ended, and their answers reached the form. */
	private static void geocoded() throws InterruptedException {
		// Lookup threads are found by class name, which begins with GeocodeSearch's name for its
		// own nested classes. They are polled every 10 ms until none is alive.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith(GeocodeSearch.class.getName()))) {
			Thread.sleep(10);
		}
		// The answers are posted to the main thread, so the looper is idled once the threads are
		// gone.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Five two-minute periods from start, each with a location unless latitude is 0, stored as the calculator stores a section and its row. */
	private static void storeSession(String day, int type, int start, double latitude) {
		List<SensorDataVo> periods = new ArrayList<SensorDataVo>();
		StringBuilder data = new StringBuilder(), time = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			// Each period starts 120 s after the previous one: for start 36000 they are 36000,
			// 36120, …, 36480. createMil differs per period.
			SensorDataVo vo = new SensorDataVo(60);
			vo.cDate = Integer.parseInt(day);
			vo.sTime = start + 120 * i;
			vo.energy = 40;
			vo.createMil = start + i;
			periods.add(vo);
			// sportData becomes "40,40,40,40,40", and sportTime the five start times as YHKY_Util
			// formats them, in the same order.
			data.append(i == 0 ? "" : ",").append(40);
			time.append(i == 0 ? "" : ",").append(YHKY_Util.getTimeString(vo.sTime));
		}
		SensorDAO.getInstance().saveSensorDataList(periods);
		// Fixes go up by 0.001 in latitude at a fixed longitude, so the route has five distinct
		// points. Latitude 0 skips the loop and leaves the session without points.
		for (int i = 0; i < 5 && latitude != 0; i++) {
			SensorDAO.getInstance().updateSensorData(day, String.valueOf(start + 120 * i), String.valueOf(latitude + 0.001 * i), "116.40");
		}
		SportSection ss = new SportSection();
		ss.sportDate = day;
		ss.otherSportStartSecond = start;
		// lastSecond is the last period's start time (start + 4 × 120), which is also the row's
		// end time.
		ss.lastSecond = start + 480;
		ss.otherSportDuration = ss.validSportDuration = ss.validSportDuration_max = 5;
		ss.validCount = 1;
		ss.stars = ss.stars_total = 1.5f;
		ss.sportEnergy = ss.sportEnergy_total = 200;
		ss.weight = 60;
		ss.sportData = data.toString();
		ss.sportTime = time.toString();
		SensorDAO.getInstance().insertSection(ss);
		SportShow show = new SportShow();
		show.sportDate = day;
		show.type = type;
		show.stime = show.validStartTime = start;
		show.endTime = ss.lastSecond;
		// Only type 1 gets the star text; the day page's timeline shows this text.
		show.text = type == 1 ? "一段星运动" : "一段运动";
		SensorDAO.getInstance().saveSportShow(show);
	}

	/** The help page puts the time and star icons in place of the ★; the cartoon plays. */
	@Test
	public void helpPagesShowIconsAndCartoon() {
		TestEnv.init();
		Activity help = Robolectric.buildActivity(SportResultForm.class).setup().get();
		// Each help paragraph must hold exactly one ImageSpan, and that span must cover the ★
		// character.
		for (int id : new int[] { R.id.text1, R.id.text2 }) {
			Spanned text = (Spanned) ((TextView) help.findViewById(id)).getText();
			ImageSpan[] icons = text.getSpans(0, text.length(), ImageSpan.class);
			assertEquals(1, icons.length);
			assertEquals("★", text.subSequence(text.getSpanStart(icons[0]), text.getSpanEnd(icons[0])).toString());
		}
		Activity cartoon = Robolectric.buildActivity(WalkStarSportForm.class).setup().get();
		// The cartoon is the layout's background AnimationDrawable; more than one frame and
		// running means it animates.
		AnimationDrawable frames = (AnimationDrawable) cartoon.findViewById(R.id.walk_star_layout).getBackground();
		assertTrue(frames.isRunning());
		assertTrue(frames.getNumberOfFrames() > 1);
	}

	/** The minutes come back with RESULT_OK; empty and 120 or more are refused with the code's message. */
	@Test
	public void stepManualDialogReturnsMinutes() {
		TestEnv.init();
		StepManualDialog dialog = Robolectric.buildActivity(StepManualDialog.class).setup().get();
		EditText time = (EditText) dialog.findViewById(R.id.time);
		// The dialog opens with 40 minutes filled in.
		assertEquals("40", time.getText().toString());
		time.setText("");
		dialog.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入时间!", ShadowToast.getTextOfLatestToast());
		time.setText("120");
		dialog.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("建议您运动时间不超过两小时！", ShadowToast.getTextOfLatestToast());
		// A refused value leaves the dialog open; 119 is the largest value it accepts.
		assertFalse(dialog.isFinishing());
		time.setText("119");
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// The minutes come back as the string extra "time".
		assertEquals("119", shadowOf(dialog).getResultIntent().getStringExtra("time"));
	}

	/** The lock screen: opening starts manual monitoring (156); sliding the star across stops it (157) and returns RESULT_OK. */
	@Test
	public void lockScreenUnlocksBySliding() {
		TestEnv.init();
		LockScreenForm lock = Robolectric.buildActivity(LockScreenForm.class).setup().get();
		assertTrue(TestEnv.sent(ActionUtil.getAction(ActionUtil.ACTION_MANUAL_START)));
		View slider = lock.findViewById(R.id.slider);
		// Distances are scaled by density, so the slides are 60 and 200 density-independent pixels
		// whatever the screen.
		float density = lock.getResources().getDisplayMetrics().density;
		float x = 30 * density, y = 30 * density;
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// 60 dp over a second does not unlock, and stop monitoring has not been sent yet.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x + 60 * density, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + 60 * density, y, 0));
		assertFalse("a short slow slide springs back", lock.isFinishing());
		assertFalse(TestEnv.sent(ActionUtil.getAction(ActionUtil.ACTION_STOP_MONITOR)));
		// The second gesture continues the same clock (t + 1100 onward), so event times keep
		// rising.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_DOWN, x, y, 0));
		// 200 dp in 0.2 s unlocks: the form finishes with RESULT_OK and sends stop monitoring.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_MOVE, x + 200 * density, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x + 200 * density, y, 0));
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		assertTrue(TestEnv.sent(ActionUtil.getAction(ActionUtil.ACTION_STOP_MONITOR)));
	}

	/** Today's figures; WeChat is not installed here; Tencent Weibo goes through web sign-in to the post page. */
	@Test
	public void shareShowsTodayAndSharesToWeibo() throws Exception {
		Application app = TestEnv.init();
		SportResultVo today = new SportResultVo();
		today.maxEffectTime = 15;
		today.stars = 2.5f;
		// maxEffectTime 15 appears as 30 minutes on the share page, the same doubling as on the
		// day page.
		SportResultDAO.saveSportResultVo(today);
		SportResultDAO.getVo().totalStepCount = 6789;
		// saveSteps stores the cached total that was just set, so ShareForm reads 6789.
		SportResultDAO.saveSteps();
		ShareForm share = Robolectric.buildActivity(ShareForm.class).setup().get();
		assertEquals("6789步", ((TextView) share.findViewById(R.id.step_text)).getText().toString());
		assertEquals(YHKY_Util.getTimeStringFromMinute(30), ((TextView) share.findViewById(R.id.share_text2)).getText().toString());
		assertEquals("2.5颗星", ((TextView) share.findViewById(R.id.share_text3)).getText().toString());
		// Opening the page asks the day page for a screenshot by broadcast. No day page exists
		// here, so the test writes the empty file itself.
		assertTrue(TestEnv.sent(ActionUtil.getAction(ActionUtil.ACTION_SCREENSHOT)));
		// the day page answers 150 with its screenshot
		File shot = new File(AppUtil.IMAGE_PATH + "screenShoot.png");
		shot.getParentFile().mkdirs();
		new FileOutputStream(shot).close();

		share.findViewById(R.id.shaer_weixin_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The chat client is not installed under Robolectric, so its button only shows the install
		// toast.
		assertEquals("请在手机上安装微信客户端!", ShadowToast.getTextOfLatestToast());

		share.findViewById(R.id.shaer_qq_img).performClick();
		// The Weibo button first opens Authorize; a background thread then waits for a stored
		// access token.
		assertEquals(Authorize.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		// the web sign-in stores the token the waiting thread looks for
		Util.saveSharePersistent(app, "ACCESS_TOKEN", "token");
		final ShadowActivity shadow = shadowOf(share);
		// A one-element array lets the wait condition store the started intent, because a lambda
		// can only assign to an element, not to a local.
		final Intent[] post = new Intent[1];
		TestEnv.waitFor(() -> (post[0] = shadow.getNextStartedActivity()) != null);
		assertEquals(AddActivity.class.getName(), post[0].getComponent().getClassName());
		// The post page receives the screenshot's path as its picture.
		assertEquals(shot.getPath(), post[0].getStringExtra("pic_url"));
		AddActivity add = Robolectric.buildActivity(AddActivity.class, post[0]).setup().get();
		assertFalse(add.isFinishing());
		// The post page's text box is a private field, read by reflection to check that its text
		// is drawn in black.
		EditText box = ReflectionHelpers.getField(add, "content");
		assertEquals(Color.BLACK, box.getCurrentTextColor());
	}

	/** Achieved days kept in the local store are marked as soon as the calendar opens (server refuses here). */
	@Test
	public void historyMarksLocalDaysAtStart() throws Exception {
		TestEnv.withServer();
		// formatDate2 gives yyyyMMdd, so the first six characters name the current month.
		String month = AppUtil.formatDate2(new Date()).substring(0, 6);
		HistoryVo day = new HistoryVo();
		day.month = month;
		day.day = 1;
		HistoryRecordDAO.getInstance().setHistoryRecord(Arrays.asList(day), month);
		SportHistoryForm form = Robolectric.buildActivity(SportHistoryForm.class).setup().get();
		// The server refuses here, so the mark can only come from the local store and is there as
		// soon as the form is set up.
		assertTrue(markedDays(form.findViewById(R.id.sport_history_calendar)).contains("1"));
	}

	/** The server's 0x4D marks the days achieved there; the arrows stay within registration month..now. */
	@Test
	public void historyMarksServerDaysWithinRegisteredMonths() throws Exception {
		TestEnv.withServer();
		Calendar c = Calendar.getInstance();
		String thisMonth = AppUtil.formatDate2(c).substring(0, 6);
		c.add(Calendar.MONTH, -1);
		String lastMonth = AppUtil.formatDate2(c).substring(0, 6);
		// Registration is set to the first of last month, so the arrows allow exactly last month
		// and this month.
		CmdServer.operator("today " + lastMonth + "01");
		TestEnv.register();
		CmdServer.operator("today");
		uploadAchievedDay(thisMonth + "01");

		SportHistoryForm form = Robolectric.buildActivity(SportHistoryForm.class).setup().get();
		final View calendar = form.findViewById(R.id.sport_history_calendar);
		// This month's first day comes from the server's answer, so the test waits for it to be
		// marked.
		TestEnv.waitFor(() -> markedDays(calendar).contains("1"));
		TextView month = (TextView) form.findViewById(R.id.sport_history_calendar_month);
		assertEquals(monthText(thisMonth), month.getText().toString());
		form.findViewById(R.id.sport_history_calendar_next_month).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下个月还没有到来", ShadowToast.getTextOfLatestToast());
		// Going back once reaches the registration month; going back again only shows a toast and
		// leaves the month as it was.
		form.findViewById(R.id.sport_history_calendar_last_month).performClick();
		assertEquals(monthText(lastMonth), month.getText().toString());
		form.findViewById(R.id.sport_history_calendar_last_month).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有了", ShadowToast.getTextOfLatestToast());
		assertEquals(monthText(lastMonth), month.getText().toString());
	}

	/** A run of marks that ends with a month ends there: May 2024 shows April's last two days and its own as bars. */
	@Test
	public void historyEndsRunsAtTheMonthsEdges() {
		TestEnv.init();
		// Registration at the start of 2024 lets the arrows reach May 2024.
		SettingDAO.saveParam("registdate", "20240101");
		// Each row is {yyyyMM, day, day}: April 29 and 30, and May 30 and 31, stored per month.
		for (int[] days : new int[][] { { 202404, 29, 30 }, { 202405, 30, 31 } }) {
			List<HistoryVo> marks = new ArrayList<HistoryVo>();
			for (int d = 1; d < days.length; d++) {
				HistoryVo vo = new HistoryVo();
				vo.month = String.valueOf(days[0]);
				vo.day = days[d];
				marks.add(vo);
			}
			HistoryRecordDAO.getInstance().setHistoryRecord(marks, String.valueOf(days[0]));
		}
		SportHistoryForm form = Robolectric.buildActivity(SportHistoryForm.class).setup().get();
		Calendar now = Calendar.getInstance();
		// The clicks go from now back to May 2024 (MONTH index 4). Two months after May in that
		// year MONTH is 6, so back is 0 × 12 + 6 − 4 = 2 clicks.
		for (int back = (now.get(Calendar.YEAR) - 2024) * 12 + now.get(Calendar.MONTH) - 4; back > 0; back--) {
			form.findViewById(R.id.sport_history_calendar_last_month).performClick();
		}
		assertEquals(monthText("202405"), ((TextView) form.findViewById(R.id.sport_history_calendar_month)).getText().toString());
		View calendar = form.findViewById(R.id.sport_history_calendar);
		final int[] bars = new int[2];
		// The replayed draw counts rounded bars and circles instead of painting them. Each month's
		// run must end at the month's edge, so May shows two bars and no circle.
		calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
				bars[0]++;
			}

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				bars[1]++;
			}
		});
		assertEquals("2 bars, 0 circles", bars[0] + " bars, " + bars[1] + " circles");
	}

	private static String monthText(String yyyyMM) {
		// "202405" becomes "2024年05月", the form's month title.
		return yyyyMM.substring(0, 4) + "年" + yyyyMM.substring(4) + "月";
	}

	/** Day numbers the calendar draws in white, i.e. over a mark. */
	private static Set<String> markedDays(View calendar) {
		return texts(calendar, Color.WHITE);
	}

	/** The texts a view draws (in the given colour only, unless null). */
	private static Set<String> texts(View view, final Integer color) {
		final Set<String> drawn = new HashSet<String>();
		// createBitmap refuses a width or height of 0, so an unmeasured view still gets a 1×1
		// bitmap; texts from its draw are collected all the same.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// With no colour every drawn text is kept. Otherwise only texts whose paint colour
				// equals it are kept; the Integer is unboxed for the comparison.
				if (color == null || paint.getColor() == color) {
					drawn.add(text);
				}
			}
		});
		return drawn;
	}

	/** Twelve minutes of brisk walking on the day, uploaded by the app's own Cmd05. */
	static void uploadAchievedDay(String day) {
		List<SensorDataVo> periods = new ArrayList<SensorDataVo>();
		for (int i = 0; i < 6; i++) {
			// Six two-minute periods of energy 60 starting at 36000 s, i.e. twelve minutes.
			SensorDataVo vo = new SensorDataVo(60);
			vo.cDate = Integer.parseInt(day);
			vo.sTime = 36000 + 120 * i;
			vo.energy = 60;
			vo.createMil = 1000 + i;
			periods.add(vo);
		}
		SensorDAO.getInstance().saveSensorDataList(periods);
		// Cmd05 uploads the stored periods on its own thread, so the test polls the server's
		// record until it shows the day achieved.
		Cmd05.execute(null);
		TestEnv.waitFor(() -> CmdServer.operator("show 100001").contains("\"achieved\":true"));
	}
}
