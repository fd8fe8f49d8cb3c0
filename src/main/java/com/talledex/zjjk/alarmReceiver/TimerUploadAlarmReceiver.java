/*
 * Manages the repeating alarm that ties the receiver to TimerUploadService through its base class;
 * ShutdownAlarmReceiver stops it at the day end time.
 */
package com.talledex.zjjk.alarmReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talledex.zjjk.intentServiceImpl.TimerUploadService;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;

import java.util.Calendar;

public class TimerUploadAlarmReceiver extends ALongRunningReceiver
{

	@Override
	protected Class<TimerUploadService> getRSClass()
	{
		return TimerUploadService.class;
	}

	public static synchronized void setUploadAlarm()
	{
		int min = SettingDAO.getVo().s3;
		// The interval comes from s3 in minutes, with 0 meaning 30. The first alarm is always 30
		// minutes away regardless: with s3 = 10 it fires at 30, 40, 50 minutes and so on.
		min = (min == 0) ? 30 : min;
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 30);
		Intent intent = new Intent(AppUtil.ctx, TimerUploadAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(AppUtil.ctx, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) AppUtil.ctx.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),min*60*1000, pi);
	}
	public static void stopUploadAlarm()
	{
		// Any exception is swallowed, so a caller such as ShutdownAlarmReceiver still goes on to
		// its broadcast.
		try
		{
			Intent intent = new Intent(AppUtil.ctx, TimerUploadAlarmReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(AppUtil.ctx, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) AppUtil.ctx.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
		}
		catch (Exception ex)
		{
		}
	}

}
