/*
 * Runs the phone's background services the way Android starts them: ServiceEnv fires their alarms
 * and broadcasts and runs the started services, with the command server behind them where data
 * goes out. Each test seeds the local tables, triggers one path, waits for its side effects in the
 * database, settings or server, then checks what was scheduled, started or played. The sensor
 * service, started only by the tests that need it, is the one piece of state shared with tearDown,
 * which stops it.
 */
package com.talledex.zjjk.intentServiceImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RobolectricTestRunner;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.alarmReceiver.AlarmResetPluginReceiver;
import com.talledex.zjjk.alarmReceiver.TimerUploadAlarmReceiver;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.db.LogDAO;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.sunshine.MainForm;
import com.talledex.zjjk.svc.AlarmReceiver;
import com.talledex.zjjk.svc.MusicPlayService;
import com.talledex.zjjk.svc.SensorServiceForSunshine;
import com.talledex.zjjk.svc.ServiceEnv;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.vo.ActionCodeVo;
import com.talledex.zjjk.vo.FriendVo;
import com.talledex.zjjk.vo.MatchGameVo;
import com.talledex.zjjk.vo.SensorDataVo;

import cmdserver.CmdServer;

/**
 * Uploads, the midnight reset, the crash restart and the daily target with its media, against the command server,
 * where this phone registers as the first user, 100001.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadResetCrashTest {
	/**
	 * Set only by the tests that start the sensor service; the others leave it null for tearDown.
	 */
	private SensorServiceForSunshine service;

	@After
	public void tearDown() {
		ServiceEnv.stop(service);
	}

	/**
	 * The upload alarm's TimerUploadService sends the day's periods (0x05, rows tagged uploaded on the server's ok),
	 * the action codes (0x30), fetches friends (0x36) and the match (0x4A), adds the sedentary entry of the hour and, on
	 * Sunday evening, the week summary notification.
	 */
	@Test
	public void theUploadAlarmSendsTheDayAndFetchesFriendsAndMatch() throws Exception {
		Application app = TestEnv.withServer();
		TestEnv.sendRegistration();
		// Two periods of 20 energy, so the server's day shows energy 40 once both rows are sent.
		savePeriods(600, 720);
		ActionCodeDAO.getinstance().saveActionCode(ActionCodeVo.ActionCode.ACTION_07);
		FriendVo gone = new FriendVo();
		// A friend and a match the server does not know: the fetches replace them with the
		// server's empty answers, which is how the wait below sees that 0x36 and 0x4A ran.
		gone.anchiveid = "999999";
		gone.nickName = "旧星友";
		FriendDAO.getInstance().saveFriends(Collections.singletonList(gone));
		MatchGameVo match = new MatchGameVo();
		match.matchGameId = 7;
		FriendDAO.getInstance().saveMatchInfo(match);

		TimerUploadAlarmReceiver.setUploadAlarm();
		// Firing the alarm only starts the service; runStarted then runs it, so both steps are
		// needed.
		ServiceEnv.fire(ServiceEnv.alarm(TimerUploadAlarmReceiver.class));
		ServiceEnv.runStarted(TimerUploadService.class);
		// All four conditions must hold together because the service works in the background with
		// no completion signal.
		TestEnv.waitFor(() -> "2".equals(ServiceEnv.query("select count(*) from SENSOR_DATA where isupload = 1"))
				&& ActionCodeDAO.getinstance().getActionCodeBySize().isEmpty()
				&& FriendDAO.getInstance().getFriendList().isEmpty() && FriendDAO.getInstance().getMatchInfo() == null);
		String show = CmdServer.operator("show 100001");
		assertTrue(show, show.contains("\"energy\":40"));
		assertTrue(show, show.contains(ActionCodeVo.ActionCode.ACTION_07));

		// The sedentary entry and the notification depend on the clock at run time: hours 10 to 12
		// give type 3, hour 15 onwards type 4, other hours no entry, and only Sunday from hour 20
		// brings one notification.
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		boolean sunday = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && hour >= 20;
		String sedentary = hour >= 10 && hour <= 12 ? "3" : hour >= 15 ? "4" : null;
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		TestEnv.waitFor(() -> sedentary == null || sedentary.equals(ServiceEnv.query("select type from sportShow")));
		TestEnv.waitFor(() -> shadowOf(nm).size() == (sunday ? 1 : 0));
		assertEquals(sedentary, ServiceEnv.query("select type from sportShow"));
	}

	/**
	 * A network change reaches WifiAlarmReceiver; its WifiService uploads the day (0x05) and fetches the match (0x4A).
	 * When the network goes, the service sends nothing and reaches its wait without a crash.
	 */
	@Test
	public void aNetworkChangeUploadsTheDay() throws Exception {
		Application app = TestEnv.withServer();
		TestEnv.sendRegistration();
		AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		// Records an exception from any thread, including the service's worker, so a crash there
		// fails the test instead of going unseen.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the broadcast still leads to WifiService, which must send nothing
		// and not throw.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ServiceEnv.idle();
		ServiceEnv.runStarted(WifiService.class);
		// The service counts as waiting once some thread's stack shows Thread.sleep inside
		// WifiService.excute; a crash ends the wait early so the null check below fails.
		TestEnv.waitFor(() -> crash.get() != null || Thread.getAllStackTraces().values().stream().map(Arrays::toString)
				.anyMatch(s -> s.contains("Thread.sleep") && s.contains("WifiService.excute")));
		assertNull(crash.get());
		// The saved NetworkInfo brings the network back, so the second run uploads the single
		// period (energy 20) and drops the unknown match 7.
		shadowOf(cm).setActiveNetworkInfo(network);
		savePeriods(600);
		MatchGameVo match = new MatchGameVo();
		match.matchGameId = 7;
		FriendDAO.getInstance().saveMatchInfo(match);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ServiceEnv.idle();
		ServiceEnv.runStarted(WifiService.class);
		TestEnv.waitFor(() -> "1".equals(ServiceEnv.query("select count(*) from SENSOR_DATA where isupload = 1"))
				&& FriendDAO.getInstance().getMatchInfo() == null);
		assertTrue(CmdServer.operator("show 100001").contains("\"energy\":20"));
	}

	/**
	 * The service's first start of the day clears yesterday's counters, and it sets the midnight alarm, whose
	 * DataClearServcie clears them again.
	 */
	@Test
	public void theMidnightAlarmClearsTheDay() {
		TestEnv.init();
		// Steps saved before the service starts play the part of yesterday's counters.
		SportResultDAO.getVo().totalStepCount = 500;
		SportResultDAO.saveSteps();
		service = ServiceEnv.start();
		assertEquals(0, SportResultDAO.getVo().totalStepCount);
		// The day's clear flag is set once the first start has cleared the steps.
		assertTrue(AppConfig.isFinishForSometimes("isClearYesterdayData", AppConfig.CompleteType.DAY));
		ScheduledAlarm midnight = ServiceEnv.alarm(AlarmResetPluginReceiver.class);
		Calendar c = Calendar.getInstance();
		// The start of the next day, today cleared to midnight plus one day, must equal the
		// alarm's trigger time.
		AppUtil.clearHMS(c);
		c.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(c.getTimeInMillis(), midnight.triggerAtTime);

		SportResultDAO.getVo().totalStepCount = 700;
		SportResultDAO.saveSteps();
		ServiceEnv.fire(midnight);
		ServiceEnv.runStarted(DataClearServcie.class);
		// The stored value is polled with a default of -1, so a missing value does not pass as
		// cleared.
		TestEnv.waitFor(() -> AppConfig.getConfig("SportResultVo").getLong("totalStepCount", -1) == 0);
		assertEquals(0, SportResultDAO.getVo().totalStepCount);
	}

	/**
	 * What the crash handler does before it ends the process: the stack trace in log.db and the restart alarm in
	 * 10 s, whose AlarmReceiver opens MainForm at most once in 20 s.
	 */
	@Test
	public void aCrashIsLoggedAndTheRestartAlarmOpensMainFormOnce() {
		Application app = TestEnv.init();
		// Saving an exception records it in the error log, which then contains its message.
		LogDAO.getInstance().save(new IllegalStateException("计步线程崩溃"));
		assertTrue(LogDAO.getInstance().getErrorLog().log.contains("计步线程崩溃"));
		// Two crashes in a row: each schedules a restart 10 s ahead and fires it at once, so the
		// second firing falls inside the 20 s window.
		for (int crash = 0; crash < 2; crash++) {
			Calendar in10s = Calendar.getInstance();
			in10s.add(Calendar.SECOND, 10);
			AlarmReceiver.startAppOnException(in10s);
			ScheduledAlarm restart = ServiceEnv.alarm(AlarmReceiver.class);
			assertEquals(in10s.getTimeInMillis(), restart.triggerAtTime);
			ServiceEnv.fire(restart);
		}
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainForm.class.getName(), main.getComponent().getClassName());
		assertTrue(ActionUtil.isAutoStartup(main));
		// Both firings together started MainForm only once.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * The service's start fetches the daily target (0x33, stored as the day's target stars) and the media file the
	 * server pushes, which downloads through 0x04 into MP3_PATH; MusicPlayService plays it after the header sound.
	 */
	@Test
	public void theDailyTargetAndAPushedSoundArriveAndPlay() throws Exception {
		TestEnv.withServer();
		TestEnv.sendRegistration();
		File sound = File.createTempFile("tip", ".mp3");
		byte[] bytes = "ID3 提示音".getBytes("UTF-8");
		Files.write(sound.toPath(), bytes);
		assertTrue(CmdServer.operator("target 100001 8").startsWith("ok"));
		assertTrue(CmdServer.operator("media " + sound.getPath() + " mp3").startsWith("ok"));
		service = ServiceEnv.start();
		File local = new File(AppUtil.MP3_PATH, sound.getName());
		// The wait needs both the full length and the entry stored under the file's name, since
		// the file can exist before it is complete.
		TestEnv.waitFor(() -> local.length() == bytes.length && BaseDAO.getCommonString(sound.getName(), null) != null);
		assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
		assertEquals(8, SensorDAO.getInstance().getTargetStar(Long.parseLong(AppUtil.formatDate2(new Date()))));
		// The target is stored twice: per day in SensorDAO and as a float stars value in the
		// common info config.
		assertEquals(8f, AppConfig.getCommonInfoConfig().getFloat("stars", 0), 0f);

		AppUtil.syncAppDataFile();
		String header = AppUtil.MP3_PATH + "header.yhky_mp3";
		// The shadow player gives the header 250 ms and the pushed sound 1000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(header), new MediaInfo(250, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new MediaInfo(1000, 0));
		AtomicReference<ShadowMediaPlayer> player = new AtomicReference<ShadowMediaPlayer>();
		// Keeps the shadow of the most recently created player, so the same reference is checked
		// before and after the switch.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player.set(shadow));
		MusicPlayService.playFile(local.getPath());
		assertEquals(DataSource.toDataSource(header), player.get().getDataSource());
		// Advancing 300 ms passes the end of the 250 ms header, after which the player is on the
		// pushed file.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(DataSource.toDataSource(local.getPath()), player.get().getDataSource());
		assertTrue(player.get().isReallyPlaying());
	}

	/** Today's 2-minute periods of 20 kcal at the given seconds, as SportCalculator saves them. */
	private static void savePeriods(int... seconds) {
		ServiceEnv.allDay();
		for (int second : seconds) {
			SensorDataVo vo = new SensorDataVo(60);
			vo.energy = 20;
			vo.sTime = second;
			// cDate is today's formatDate2 as an int, so the rows belong to today's upload.
			vo.cDate = Integer.parseInt(AppUtil.formatDate2(new Date()));
			// createMil is the same second in milliseconds.
			vo.createMil = second * 1000L;
			SensorDAO.getInstance().save(vo);
		}
	}
}
