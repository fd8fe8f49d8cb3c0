/*
 * Drives the sensor service under Robolectric through ServiceEnv and checks what it leaves behind.
 * Each test sets up the app with TestEnv.init and then starts the service, which also clears
 * settings caches, sets an all-day window and resets the step model. It then feeds the service
 * accelerometer readings, or hands finished 2-minute periods straight to SportCalculator.execute.
 * Results are read back from sensor.db, from SportResultDAO's cached day result and from the
 * broadcasts Robolectric records. Work posted to the main looper only runs on ServiceEnv.idle, and
 * results that arrive on other threads are awaited with TestEnv.waitFor.
 */
package com.talledex.zjjk.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.calculator.SportCalculator;
import com.talledex.zjjk.calculator.model.SportSection;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.vo.SensorDataVo;
import com.talledex.zjjk.vo.SportResultVo;

/** Step counting, energy, stars and location: the sensor service from its start. */
@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {
	/**
	 * Each test assigns the service it starts here so that tearDown can stop it; ServiceEnv.stop
	 * also accepts null.
	 */
	private SensorServiceForSunshine service;

	@After
	public void tearDown() {
		// Runs after every test, failed ones included, so the timer, location listener, s_self and
		// default crash handler never reach the next test.
		ServiceEnv.stop(service);
	}

	/** The service's 100 ms sampling turns accelerometer readings into steps and tells the day page (117). */
	@Test
	public void walkingCountsStepsAndAStillPhoneNone() throws Exception {
		// The app is set up before the service starts, because start only resets settings and step
		// state on top of an existing app.
		TestEnv.init();
		AppUtil.isUpdateStep = true;
		service = ServiceEnv.start();
		// Sensing means the service is registered as a listener with the shadow sensor manager.
		assertTrue(ServiceEnv.isSensing(service));

		// Amplitude 0 gives a steady 9.8 m/s² at most about 125 times, one reading every 20 ms or
		// more, so there is no swing for a step to come from.
		shake(0f, 2500);
		assertEquals(0, SportResultDAO.getVo().totalStepCount);
		// Amplitude 4 swings the magnitude between 5.8 and 13.8 twice a second, about 8 cycles in
		// 4 s. Real sleeps set the timing, so the test only asks for more than zero steps.
		shake(4f, 4000);
		assertTrue(SportResultDAO.getVo().totalStepCount > 0);
		// The broadcast is queued on the main looper; idle delivers it before it is checked.
		ServiceEnv.idle();
		assertTrue(TestEnv.sent(ActionUtil.getAction(ActionUtil.ACTION_RECEIVE_SENSOR_DATA)));
	}

	/**
	 * Two minutes of walking become one 2-minute period: its energy (ConvertCalori) in SENSOR_DATA, a section, the
	 * day's result, and 114 to the day page. The test takes the timer's place (one tick = 100 ms) so the two minutes
	 * pass at once; action 119 from the start has reset the model first. The day page's fetch (0x17) of the empty day has
	 * stored its result first, to which the period's energy is added.
	 */
	@Test
	public void twoMinutesOfWalkingSaveThePeriodsEnergy() {
		TestEnv.init();
		// The result is keyed by formatDate2, the same format the queries below use for today.
		SportResultVo fetched = new SportResultVo();
		fetched.cdate = AppUtil.formatDate2(new Date());
		SensorDAO.getInstance().saveSportResult(fetched);
		service = ServiceEnv.start();
		assertTrue(service.model.preTimeRounding != null);
		// This stops the service's own timer and sensor, so only this loop drives catchSensor and
		// no real ticks add to its 1200.
		service.stopSensorDevice(true);
		// 1200 ticks of 100 ms make 120 s, exactly one 2-minute period.
		for (int tick = 0; tick < 1200; tick++) {
			// sin(tick) is in radians, so the magnitude moves unevenly between 5.8 and 13.8. The
			// reading is passed in directly because the service is no longer a registered
			// listener.
			service.onSensorChanged(ServiceEnv.reading((float) (9.8 + 4 * Math.sin(tick))));
			service.model.catchSensor(false);
		}
		// The period is saved on another thread, so the test polls until the day's row has energy.
		TestEnv.waitFor(() -> ServiceEnv.query("select count(*) from sportResult where energy > 0").equals("1"));
		String today = AppUtil.formatDate2(new Date());
		String energy = ServiceEnv.query("select energy from SENSOR_DATA where cdate = ?", today);
		// The stored day result started with no energy and there is a single period, so the period
		// row, its section and the cached result must all hold the same value.
		assertTrue(Integer.parseInt(energy) > 0);
		assertEquals(energy, ServiceEnv.query("select sportEnergy from sportSection where sportDate = ?", today));
		assertEquals(Integer.parseInt(energy), SportResultDAO.getVo().energy);
		ServiceEnv.idle();
		assertTrue(TestEnv.sent(ActionUtil.getAction(ActionUtil.ACTION_UPDATE_GRAPH)));
	}

	/**
	 * A saved period ("yhky_start_location" with its second of the day) and a step mark (with its steps) ask for one
	 * network fix; the fix goes into the period's SENSOR_DATA row and the step entry of sportShow.
	 */
	@Test
	public void aFixLocatesThePeriodAndTheStepEntry() {
		Application app = TestEnv.init();
		// Without the permission the location request throws; the location stub catches and logs
		// that, and no fix would ever arrive.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		service = ServiceEnv.start();
		// Second 36000 is 10:00 today, and every second of the period has intensity 20.
		SportCalculator.execute(period(36000, 20));
		String today = AppUtil.formatDate2(new Date());
		// stime holds the period's second of the day, which is how the fix below finds this row.
		TestEnv.waitFor(() -> ServiceEnv.query("select count(*) from SENSOR_DATA where stime = 36000").equals("1"));
		// The step mark's row is written on the main looper, so idle runs before the text is read.
		app.sendBroadcast(new Intent(BaseSensorService.action_location).putExtra("steps", 3000));
		ServiceEnv.idle();
		assertEquals("您已经行走了3000步", ServiceEnv.query("select text from sportShow where type = 7 and sportDate = ?", today));

		// A network-provider fix. The location stub serves network requests from this provider and
		// delivers on the main looper, hence the idle that follows.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		ServiceEnv.idle();
		// Both 31.25 and 121.5 are exact in binary, so their stored text is stable and can be
		// compared as strings.
		assertEquals("31.25", ServiceEnv.query("select latitude from SENSOR_DATA where stime = 36000"));
		assertEquals("121.5", ServiceEnv.query("select longitude from sportShow where type = 7 and steps = 3000"));
	}

	/**
	 * The rules the periods rest on: time counts only from five valid periods (energy of at least weight/10) in a row, a
	 * weak period ends the run; stars are the valid energy over the weight (65 kg here), and a new whole star sends 107
	 * (the service rings; this phone has no playable default sound);
	 * a gap of more than 150 s starts a new section that carries the day's stars. The pool works after a shutdown (159).
	 */
	@Test
	public void starsComeFromFiveValidPeriodsAndSectionsSplitAfter150s() {
		Application app = TestEnv.init();
		service = ServiceEnv.start();
		// One graph broadcast per handled period; the loop waits on this count so each period is
		// stored before the next is sent.
		AtomicInteger done = new AtomicInteger();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				done.incrementAndGet();
			}
		}, new IntentFilter(ActionUtil.getAction(ActionUtil.ACTION_UPDATE_GRAPH)));
		// Pairs are {offset from second 36000, intensity}. Periods 0 to 3 are strong, period 4
		// (intensity 1) breaks the run, and periods 5 to 9 are the five valid ones in a row.
		// Period 10 comes 320 s after the start of the one before it and 200 s after its end, more
		// than 150 s either way.
		int[][] periods = { { 0, 20 }, { 120, 20 }, { 240, 20 }, { 360, 20 }, { 480, 1 }, { 600, 20 }, { 720, 20 },
				{ 840, 20 }, { 960, 20 }, { 1080, 20 }, { 1400, 20 } };
		for (int n = 0; n < periods.length; n++) {
			if (n == 5) {
				// After four strong periods and a weak one, no run of five has been completed, so
				// no stars are counted yet.
				assertEquals(0f, SportResultDAO.getVo().stars, 0f);
			}
			if (n == 10) {
				// The last period is sent after the pool is shut down, to show execute still runs
				// its work.
				ThreadPool.shutdown();
			}
			SportCalculator.execute(period(36000 + periods[n][0], periods[n][1]));
			// Copied into a final local so the lambda can read it.
			int count = n + 1;
			TestEnv.waitFor(() -> done.get() == count);
		}
		// 5 periods of 20 kcal: 100 / 65 = 1.5 stars
		assertEquals("20", ServiceEnv.query("select energy from SENSOR_DATA where stime = 36600"));
		// Zero tolerance: the service keeps exactly 1.5, not 100/65 ≈ 1.54.
		assertEquals(1.5f, SportResultDAO.getVo().stars, 0f);
		ServiceEnv.idle();
		assertTrue(TestEnv.sent(ActionUtil.getAction(ActionUtil.ACTION_SPORT_HINT)));
		// The 200 s gap before the last period splits the day into two sections.
		assertEquals("2", ServiceEnv.query("select count(*) from sportSection"));
		// 37400 is 36000 + 1400, the section the gap opened; its stars_total carries the 1.5
		// earned before it.
		assertEquals("1.5", ServiceEnv.query("select stars_total from sportSection where otherSportStartSecond = 37400"));
		assertEquals("1", ServiceEnv.query("select count(*) from sportShow where type = 1"));
		// the day's result holds the day's energy, as it holds the day's stars and steps
		String today = AppUtil.formatDate2(new Date());
		// Both values come back as text, so the sum must match the stored energy character for
		// character.
		assertEquals(ServiceEnv.query("select sum(sportEnergy) from sportSection where sportDate = ?", today),
				ServiceEnv.query("select energy from sportResult where cdate = ?", today));
	}

	/** A day whose result came stored (from the server, say) with no section here counts its stars on with the first run. */
	@Test
	public void theDaysStoredStarsCountOnWithTheFirstRun() {
		Application app = TestEnv.init();
		service = ServiceEnv.start();
		SportResultVo fetched = new SportResultVo();
		fetched.cdate = AppUtil.formatDate2(new Date());
		fetched.stars = 2f;
		// The result is stored after the service starts and before any period, with no section of
		// its own.
		SensorDAO.getInstance().saveSportResult(fetched);
		for (int n = 0; n < 5; n++) {
			// The target is taken from the count before this period is sent, so each wait ends on
			// this period's own broadcast.
			long done = sent114(app) + 1;
			SportCalculator.execute(period(36000 + 120 * n, 20));
			TestEnv.waitFor(() -> sent114(app) == done);
		}
		// 2 stars and 100 / 65 kg more
		assertEquals(3.5f, SportResultDAO.getVo().stars, 0f);
	}

	/**
	 * Robolectric keeps every broadcast sent during the test, so this count only grows.
	 */
	private static long sent114(Application app) {
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> ActionUtil.getAction(ActionUtil.ACTION_UPDATE_GRAPH).equals(i.getAction())).count();
	}

	/**
	 * Monitoring runs only with service state 1 inside the day window; a restart restores the day's stars (stars_total
	 * of the last section, not that section's own) and steps when the cached result was lost.
	 */
	@Test
	public void theGateAndWindowDecideMonitoringAndARestartRestoresTheDay() {
		TestEnv.init();
		SettingDAO.saveParam("serviceState", "0");
		// State 0 keeps even a fully started service from registering with the sensor manager.
		assertFalse(ServiceEnv.isSensing(ServiceEnv.start()));
		SettingDAO.saveParam("serviceState", "1");
		SettingDAO.setDayStartTime("00:00");
		SettingDAO.setDayEndTime("00:00");
		// The service is only created here, not started through ServiceEnv.start, because start
		// would reset the window to all day. A window from 00:00 to 00:00 has no minutes, so the
		// service must not sense.
		service = Robolectric.buildService(SensorServiceForSunshine.class).create().get();
		assertFalse(ServiceEnv.isSensing(service));

		SportSection section = new SportSection();
		section.sportDate = AppUtil.formatDate2(new Date());
		section.stars = 0.5f;
		// stars 0.5 is the section's own share and stars_total 2.5 the day's total; restoring must
		// take 2.5.
		section.stars_total = 2.5f;
		section.steps_total = 1234;
		SensorDAO.getInstance().insertSection(section);
		// yesterday's count is still stored (the phone was off at midnight)
		AppConfig.getConfig("SportResultVo").edit().putString("cdate", "20000101").putLong("totalStepCount", 5000).commit();
		// start sets the window back to all day, so this time the service senses.
		service = ServiceEnv.start();
		assertTrue(ServiceEnv.isSensing(service));
		assertEquals(2.5f, SportResultDAO.getVo().stars, 0f);
		// Steps come from the section's steps_total of 1234, not from the stale cache.
		assertEquals(1234, SportResultDAO.getVo().totalStepCount);
		// the restored steps are saved with the next period and come back after another restart
		SportResultDAO.saveSteps();
		SportResultDAO.reload();
		assertEquals(1234, SportResultDAO.getVo().totalStepCount);
	}

	/** A 2-minute period at the given second of today, each second at the given intensity, as the service hands it on. */
	static SensorDataVo period(int second, int intensity) {
		SensorDataVo vo = new SensorDataVo();
		Calendar c = Calendar.getInstance();
		AppUtil.clearHMS(c);
		// Milliseconds from the start of today plus the offset; for example, second 36000 gives
		// 10:00.
		vo.createMil = c.getTimeInMillis() + second * 1000L;
		// 120 entries, one per second of the 2-minute period.
		for (int i = 0; i < 120; i++) {
			vo.buffer.add(intensity);
		}
		return vo;
	}

	/** Readings every 20 ms for ms milliseconds: gravity plus a 2 Hz swing of the given amplitude (m/s²). */
	private static void shake(float amplitude, long ms) throws InterruptedException {
		// The loop runs on the wall clock, so how many readings are sent depends on how long each
		// sleep really takes.
		for (long start = System.currentTimeMillis(), t = 0; t < ms; t = System.currentTimeMillis() - start) {
			// A 2 Hz sine: at t = 125 ms the magnitude peaks at 9.8 + amplitude, and at 375 ms it
			// reaches its low of 9.8 − amplitude.
			ServiceEnv.sense((float) (9.8 + amplitude * Math.sin(2 * Math.PI * 2 * t / 1000.0)));
			Thread.sleep(20);
		}
	}
}
