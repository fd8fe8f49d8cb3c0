/*
 * Controls the alarm behind the sport check, either as a one-shot or as a repeating alarm, and
 * ties the receiver to SportListenerService through its base class. All three methods build the
 * same intent with request code 0. Scheduling one way therefore replaces an alarm scheduled the
 * other way, and stopSportCheckAlarm cancels either.
 */
package com.talledex.zjjk.alarmReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.intentServiceImpl.SportListenerService;
import com.talledex.zjjk.utils.AppUtil;

import java.util.Calendar;

public class SportListenerAlarmReceiver extends ALongRunningReceiver
{

	@Override
	protected Class<SportListenerService> getRSClass()
	{
		return SportListenerService.class;
	}

	public static void checkSportAlarm(int after)
	{
		Calendar calendar = Calendar.getInstance();
		// after is in seconds: 60 fires once, one minute from now.
		calendar.add(Calendar.SECOND, after);
		Intent intent = new Intent(AppUtil.ctx, SportListenerAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(AppUtil.ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) AppUtil.ctx.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pi);
	}
	public static void checkSportAlarmRepeat(int intervalTime)
	{
		Calendar calendar = Calendar.getInstance();
		Intent intent = new Intent(AppUtil.ctx, SportListenerAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(AppUtil.ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) AppUtil.ctx.getSystemService(Context.ALARM_SERVICE);
		// The first alarm fires immediately. intervalTime is in seconds and is multiplied in int
		// arithmetic, so values above 2147483 overflow before reaching setRepeating.
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalTime * 1000, pi);
	}
	public static void stopSportCheckAlarm()
	{
		if (ProductInfo.IS_WRITE_LOG)
			AppUtil.writeLog("停止运动检测定时器");
		Intent intent = new Intent(AppUtil.ctx, SportListenerAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(AppUtil.ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) AppUtil.ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}
}
