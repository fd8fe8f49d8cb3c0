/*
 * Handles the daily end of sport monitoring. setEndSportOnTime schedules a repeating wake-up alarm
 * at the configured day end time. On receipt, the upload alarm is stopped and ACTION_STOP_AUTO is
 * broadcast.
 */
package com.talledex.zjjk.alarmReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;

import java.util.Calendar;

public class ShutdownAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// AppUtil.ctx is filled from this receiver when unset, because stopUploadAlarm builds its
		// intent from AppUtil.ctx.
		if (AppUtil.ctx == null)
			AppUtil.ctx = context.getApplicationContext();
		// Reaching the end time stops the repeating upload alarm before broadcasting ACTION_STOP_AUTO.
		TimerUploadAlarmReceiver.stopUploadAlarm();
		ActionUtil.sendBroadcast(ActionUtil.ACTION_STOP_AUTO);
	}

	public static void setEndSportOnTime() {
		String _time = SettingDAO.getVo().dayEndTime;
		int[] times = AppUtil.parseTime(_time);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, times[0]);
		calendar.set(Calendar.MINUTE, times[1]);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		// The comparison is strict, so an end time equal to now stays today. Only a time already
		// passed, such as 22:00 when it is 22:05, moves to tomorrow. Request code 3 with
		// FLAG_CANCEL_CURRENT replaces an earlier end alarm.
		if (now > calendar.getTimeInMillis()) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		Intent intent = new Intent(AppUtil.ctx, ShutdownAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(AppUtil.ctx, 3, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) AppUtil.ctx.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AppUtil.DAY_MILLISECOND, pi);
	}
}
