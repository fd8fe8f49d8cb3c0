/*
 * start and stop manage one wake-up alarm under request code 3. On receipt, AppUtil.ctx is filled
 * if unset before the stop broadcast is sent and, when logging is on, recorded.
 */
package com.talledex.zjjk.alarmReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppUtil;

import java.util.Calendar;

/**
 * Ends a timed manual monitoring session by broadcasting ACTION_STOP_MONITOR.
 */
public class StopManualMonitorAlarmReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (AppUtil.ctx == null)
			AppUtil.ctx = context.getApplicationContext();
		ActionUtil.sendBroadcast(ActionUtil.ACTION_STOP_MONITOR);
		if (ProductInfo.IS_WRITE_LOG)
			AppUtil.writeLog("停止定时监测");
	}

	public static void start(int checkLength)
	{
		Calendar calendar = Calendar.getInstance();
		// checkLength is in minutes and 10 seconds are added: started at 10:00:00 with 30, the
		// alarm fires at 10:30:10.
		calendar.add(Calendar.MINUTE, checkLength);

		Intent intent = new Intent(AppUtil.ctx, StopManualMonitorAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(AppUtil.ctx, 3, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) AppUtil.ctx.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 10000, pi);
	}

	public static void stop()
	{
		Intent intent = new Intent(AppUtil.ctx, StopManualMonitorAlarmReceiver.class);
		// Builds the same intent and request code as start, so cancel removes the alarm that start
		// set.
		PendingIntent pi = PendingIntent.getBroadcast(AppUtil.ctx, 3, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) AppUtil.ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}
}
