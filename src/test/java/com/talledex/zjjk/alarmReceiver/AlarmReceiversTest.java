/*
 * Robolectric tests of the receivers and alarms that start, stop and check the sensor service.
 * Each test starts the service through ServiceEnv, then sends the app's broadcasts or fires the
 * scheduled alarms directly. It then runs the services those receivers started with
 * ServiceEnv.runStarted, since Robolectric only records started services. Assertions look at the
 * alarms left scheduled, the wake lock, the sensing state and the broadcasts sent. tearDown stops
 * whichever service the test stored in the shared field.
 */
package com.talledex.zjjk.alarmReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PowerManager;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.intentServiceImpl.BeginListeningSensor;
import com.talledex.zjjk.intentServiceImpl.BootIntentServiceForSunshine;
import com.talledex.zjjk.intentServiceImpl.SportListenerService;
import com.talledex.zjjk.svc.BaseSensorService;
import com.talledex.zjjk.svc.SensorServiceForSunshine;
import com.talledex.zjjk.svc.ServiceEnv;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;

/** The alarms and receivers that start, stop and check the sensor service. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiversTest {
	/**
	 * Each test stores its service here so tearDown stops it even when an assertion fails.
	 */
	private SensorServiceForSunshine service;

	@After
	public void tearDown() {
		ServiceEnv.stop(service);
	}

	/**
	 * New day times (113) set the daily start and stop alarms at those times; the stop alarm's 159 ends counting,
	 * the upload and check alarms and the wake lock; the start alarm's BeginListeningSensor fetches 0x09 and counts again.
	 */
	@Test
	public void theDailyStopAndStartAlarmsEndAndResumeCounting() throws Exception {
		TestEnv.withServer();
		service = ServiceEnv.start();
		// 113 inside the window starts monitoring again: the held wake lock is released, not replaced, and the screen
		// receiver stays registered once
		PowerManager.WakeLock first = service.wakeLock;
		ActionUtil.sendBroadcast(ActionUtil.ACTION_DAILY_SPORT_TIME_CHANGED);
		ServiceEnv.idle();
		// Either the same lock is still held, or the old one was released and a new one taken.
		// Both cases leave exactly one held lock.
		assertTrue(service.wakeLock.isHeld() && (first == service.wakeLock || !first.isHeld()));
		// Counting receivers whose filter has the location action shows that a repeated 113 did
		// not register that receiver a second time.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.getIntentFilter().hasAction(BaseSensorService.action_location)).count());
		// A window from 23:59 to 00:01 leaves the present time outside it, so the 113 that follows
		// stops sensing and reschedules both alarms.
		SettingDAO.setDayStartTime("23:59");
		SettingDAO.setDayEndTime("00:01");
		ActionUtil.sendBroadcast(ActionUtil.ACTION_DAILY_SPORT_TIME_CHANGED);
		ServiceEnv.idle();
		assertFalse(ServiceEnv.isSensing(service));
		ScheduledAlarm start = ServiceEnv.alarm(BeginListeningSportAlarmReceiver.class);
		ScheduledAlarm stop = ServiceEnv.alarm(ShutdownAlarmReceiver.class);
		// Only the HH:mm of each trigger is compared, so the date the alarm falls on does not
		// matter. The start alarm repeats every day.
		assertEquals("23:59", AppUtil.formatHHmm(new Date(start.triggerAtTime)));
		assertEquals("00:01", AppUtil.formatHHmm(new Date(stop.triggerAtTime)));
		assertEquals(AppUtil.DAY_MILLISECOND, start.interval);

		assertTrue(service.wakeLock.isHeld());
		// Firing the stop alarm must cancel the upload and check alarms and set the wake lock
		// field to null, not just release it.
		ServiceEnv.fire(stop);
		assertNull(ServiceEnv.alarm(TimerUploadAlarmReceiver.class));
		assertNull(ServiceEnv.alarm(SportListenerAlarmReceiver.class));
		assertNull(service.wakeLock);

		// After ServiceEnv.allDay, firing the start alarm and running the BeginListeningSensor it
		// started must bring back sensing, the day's 0x09 flag and the main-enabled broadcast
		// within 10 s.
		ServiceEnv.allDay();
		ServiceEnv.fire(start);
		ServiceEnv.runStarted(BeginListeningSensor.class);
		TestEnv.waitFor(() -> ServiceEnv.isSensing(service)
				&& AppConfig.isFinishForSometimes("isFetchServerParams", AppConfig.CompleteType.DAY)
				&& TestEnv.sent(ActionUtil.getAction(ActionUtil.ACTION_MAIN_ENABLED)));
		assertTrue(service.wakeLock.isHeld());
	}

	/** After boot the receiver's BootIntentServiceForSunshine starts the sensor service, which counts. */
	@Test
	public void bootStartsTheSensorService() {
		Application app = TestEnv.init();
		ServiceEnv.phone();
		// The boot broadcast goes through the application to the manifest receiver. The started
		// services are then run by hand in order: the boot service first, because it starts the
		// sensor service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ServiceEnv.idle();
		ServiceEnv.runStarted(BootIntentServiceForSunshine.class);
		service = ServiceEnv.runStarted(SensorServiceForSunshine.class);
		ServiceEnv.idle();
		assertTrue(ServiceEnv.isSensing(service));
		// The daily window's alarms are set at start, from the settings' times.
		assertEquals("00:00", AppUtil.formatHHmm(new Date(ServiceEnv.alarm(BeginListeningSportAlarmReceiver.class).triggerAtTime)));
		assertNotNull(ServiceEnv.alarm(ShutdownAlarmReceiver.class));
	}

	/**
	 * Ten still seconds in test mode release the wake lock; the 2-minute check (SportListenerAlarmReceiver) binds the
	 * service, takes the lock again, restarts the sensor and tests for movement once more.
	 */
	@Test
	public void thePowerSaveCheckWakesAStillService() {
		Application app = TestEnv.init();
		service = ServiceEnv.start();
		ScheduledAlarm check = ServiceEnv.alarm(SportListenerAlarmReceiver.class);
		// 120000 ms is the 2-minute check interval.
		assertEquals(120000, check.interval);
		// The real sensor is stopped so only the hand-fed readings reach the model. One reading of
		// about gravity's size, then 100 ticks with no movement in test mode, must release the
		// wake lock.
		service.stopSensorDevice(true);
		service.model.setTestTrue();
		service.onSensorChanged(ServiceEnv.reading(9.8f));
		for (int tick = 0; tick < 100; tick++) {
			service.model.catchSensor(false);
		}
		assertFalse(service.wakeLock.isHeld());

		// Robolectric answers bindService only for a registered component, so the service's own
		// binder is registered before the check alarm binds it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SensorServiceForSunshine.class),
				service.onBind(null));
		ServiceEnv.fire(check);
		ServiceEnv.runStarted(SportListenerService.class);
		TestEnv.waitFor(() -> service.wakeLock.isHeld());
		assertTrue(ServiceEnv.isSensing(service));
		assertTrue(service.model.isTest);
	}

	/** In manual mode the lock screen's 156 starts counting; its timed stop (StopManualMonitorAlarmReceiver) sends 157. */
	@Test
	public void manualMonitoringRunsFrom156ToItsTimedStop() {
		TestEnv.init();
		SettingDAO.saveParam("isAutoMonitor", 0);
		service = ServiceEnv.start();
		assertFalse(ServiceEnv.isSensing(service));
		ActionUtil.sendBroadcast(ActionUtil.ACTION_MANUAL_START);
		ServiceEnv.idle();
		assertTrue(ServiceEnv.isSensing(service));

		long now = System.currentTimeMillis();
		StopManualMonitorAlarmReceiver.start(40);
		ScheduledAlarm stop = ServiceEnv.alarm(StopManualMonitorAlarmReceiver.class);
		// 40 minutes plus 10 s from now, within 1 s: 40 × 60000 + 10000 = 2,410,000 ms after the
		// time read just before.
		assertEquals(now + 40 * 60000 + 10000, stop.triggerAtTime, 1000);
		ServiceEnv.fire(stop);
		assertFalse(ServiceEnv.isSensing(service));
	}
}
