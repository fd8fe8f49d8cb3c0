/*
 * Schedules a daily repeating wake-up alarm at the configured day start time and ties the receiver
 * to BeginListeningSensor through its base class.
 */
package com.talledex.zjjk.alarmReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talledex.zjjk.intentServiceImpl.BeginListeningSensor;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;

import java.util.Calendar;

public class BeginListeningSportAlarmReceiver extends ALongRunningReceiver
{

	@Override
	protected Class<BeginListeningSensor> getRSClass()
	{
		return BeginListeningSensor.class;
	}

	public static void setStartSportOnTime()
	{
		String _time = SettingDAO.getVo().dayStartTime;
		// times[0] is used as the hour and times[1] as the minute, with seconds and milliseconds
		// zeroed.
		int[] times = AppUtil.parseTime(_time);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY,  times[0]);
		calendar.set(Calendar.MINUTE, times[1]);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		// A start time equal to or before now goes to tomorrow. With start 08:00 and now 09:30,
		// the first alarm is tomorrow at 08:00, then every AppUtil.DAY_MILLISECOND.
		if (now >= calendar.getTimeInMillis())
		{
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		Intent intent = new Intent(AppUtil.ctx, BeginListeningSportAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(AppUtil.ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) AppUtil.ctx.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AppUtil.DAY_MILLISECOND, pi);
	}
}
