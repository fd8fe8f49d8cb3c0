/*
 * Plays the phone for the tests: it resets settings and static caches, adds a shadow
 * accelerometer, starts services as the system would, fires their alarms, delivers readings and
 * reads sensor.db directly. start builds on phone, which builds on allDay, so every started
 * service sees an all-day window, dropped caches and a reset step model. stop undoes what start
 * leaves running. Work posted to the main looper, broadcasts included, waits for idle, so start,
 * fire and the tests call it after acting.
 */
package com.talledex.zjjk.svc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSensor;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.calculator.Constants;
import com.talledex.zjjk.db.SensorDB;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.SensorDataVo;

/** The phone's part for the background jobs: an accelerometer, the sensor service and the services the jobs start. */
public final class ServiceEnv {
	/**
	 * A single shared sensor, so the readings built below belong to the same sensor the service
	 * registered for.
	 */
	private static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	private ServiceEnv() {
	}

	/** Day window 00:00-24:00 (every minute of the day, so tests count at any hour), caches of earlier tests dropped. */
	public static void allDay() {
		SettingDAO.setDayStartTime("00:00");
		SettingDAO.setDayEndTime("24:00");
		SettingDAO.reload();
		SportResultDAO.reload();
		// Static values are zeroed so nothing set by an earlier test is carried over.
		SensorDataVo.weight = 0;
		Constants.met3Energy = 0;
	}

	/** A phone with an accelerometer, all day in the window. */
	public static void phone() {
		allDay();
		shadowOf(sensorManager()).addSensor(ACCELEROMETER);
		// a peak left by an earlier test falls on a still reading
		StepModel.push(0);
		StepModel.CalStepCount(4);
		StepModel.reset();
	}

	/** The sensor service started as the system starts it, on that phone. */
	public static SensorServiceForSunshine start() {
		phone();
		// Flags 0 and start id 1, as for a first start. idle then runs what onStartCommand posted
		// to the main looper.
		SensorServiceForSunshine service = Robolectric.buildService(SensorServiceForSunshine.class).create().startCommand(0, 1).get();
		idle();
		return service;
	}

	/** Ends what a started sensor service leaves running (its 100 ms timer, location), and the JVM-wide crash handler. */
	public static void stop(BaseSensorService service) {
		if (service != null) {
			service.stopSensorDevice(true);
			service.stopLocation();
		}
		BaseSensorService.s_self = null;
		// Clears the default handler so no later test uses a handler that points at this service.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Runs the service the app last started (the system would), checking its class. */
	public static <T extends Service> T runStarted(Class<T> cls) {
		// A job may start the service from another thread, so this polls. peek only looks at the
		// queue; getNextStartedService below takes the intent off it.
		TestEnv.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The service is built with the started intent, so it sees the same extras the app sent.
		return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
	}

	/** The alarm set for the given receiver. */
	public static ScheduledAlarm alarm(Class<?> receiver) {
		for (ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
			// Matches on the class named by the saved intent of the alarm's PendingIntent and
			// returns the first match, or null when none is set for that receiver.
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return a;
			}
		}
		return null;
	}

	/** The alarm goes off: its broadcast reaches the receiver. */
	public static void fire(ScheduledAlarm alarm) {
		shadowOf(alarmManager()).fireAlarm(alarm);
		idle();
	}

	public static AlarmManager alarmManager() {
		return RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
	}

	/** One accelerometer reading of the given magnitude (m/s²), as the sensor manager hands it to its listeners. */
	public static void sense(float magnitude) {
		// Only listeners registered with the shadow manager receive this, so a service whose
		// sensor was stopped gets nothing.
		shadowOf(sensorManager()).sendSensorEventToListeners(reading(magnitude));
	}

	public static SensorEvent reading(float magnitude) {
		// x and y are 0, so the vector's length equals the given magnitude.
		return SensorEventBuilder.newBuilder(ACCELEROMETER, new float[] { 0f, 0f, magnitude }).build();
	}

	public static boolean isSensing(BaseSensorService service) {
		return shadowOf(sensorManager()).hasListener(service);
	}

	public static SensorManager sensorManager() {
		return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
	}

	/** First column of the first row of a query on sensor.db, null when there is no row. */
	public static String query(String sql, String... args) {
		// Each query opens its own connection, and the finally block closes the cursor and the
		// database even when reading fails. Numbers come back as text, such as "20" or "1.5".
		SQLiteDatabase db = SensorDB.openDB();
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			AppUtil.closeDB(c, db);
		}
	}

	public static void idle() {
		// Runs the tasks that are queued and due on the main looper, which delivers pending
		// broadcasts and posted work.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
