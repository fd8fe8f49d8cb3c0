/*
 * Starts the main activity when a scheduled alarm fires, but only if at least 20 seconds have
 * passed since the last such start; the time of the last start is kept in SettingDAO.
 * startAppOnTime sets a one-shot alarm a given number of seconds ahead. If a throwable is passed,
 * it then ends the process, and the alarm brings the app back. Otherwise it broadcasts the
 * app-exit action.
 */
package com.talledex.zjjk.svc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talledex.zjjk.sunshine.MainForm;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;

import java.util.Calendar;

/**
 * 启动app的外部接收
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    // The context is stored first because startAppOnException reads AppUtil.ctx.
	    AppUtil.ctx = context;
    	Calendar lastRestartTime = SettingDAO.getLastRestartTimeOnException();
		Calendar now = Calendar.getInstance();  
		long diff = now.getTimeInMillis() - lastRestartTime.getTimeInMillis();
		// For example, with the last start at 10:00:00 and an alarm at 10:00:15, diff is 15000 ms,
		// which is below 20000, so no activity is started.
		if (diff >= 20L * 1000L) {
			// The new start time is saved before launching, so further alarms within the next 20
			// seconds are dropped.
			SettingDAO.setLastRestartTimeOnException();
			Intent i = new Intent(context, MainForm.class);
			ActionUtil.addAutoStartupTag(i);
            i.addCategory(Intent.CATEGORY_HOME);
            // A receiver context is not an activity, so starting an activity from it needs a new
            // task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(i);  
		}
	}
	
	public static void startAppOnException(Calendar time) {
        Intent intent = new Intent(AppUtil.ctx, AlarmReceiver.class);  
        // With the same intent, request code 1 and FLAG_CANCEL_CURRENT, any earlier pending
        // broadcast is canceled, so only the newest time stays scheduled.
        PendingIntent pi = PendingIntent.getBroadcast(AppUtil.ctx, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);  
        AlarmManager am = (AlarmManager)AppUtil.ctx.getSystemService(Context.ALARM_SERVICE);  
        am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi); // 同时定好唤醒机制  
	}
	
	public static void startAppOnTime(int second, Throwable ex) {
		Calendar calendar = Calendar.getInstance();
		// For example, second = 5 called at 12:00:00 sets the alarm for 12:00:05.
		calendar.add(Calendar.SECOND, second);
		startAppOnException(calendar);
		
		// With a throwable, the process exits after 2 seconds and the alarm set above relaunches
		// it. Otherwise ACTION_APP_EXIT is broadcast.
		if(ex != null) {
			AppUtil.sleep(2 * 1000);
			System.exit(0);
		}
		else{
			ActionUtil.sendBroadcast(ActionUtil.ACTION_APP_EXIT);
		}
	}
}
