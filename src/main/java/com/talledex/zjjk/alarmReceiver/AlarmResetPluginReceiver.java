/*
 * Schedules a repeating wake-up alarm at the day boundary computed by AppUtil.clearHMS, firing
 * every AppUtil.DAY_MILLISECOND, and ties the receiver to DataClearServcie through its base class.
 */
package com.talledex.zjjk.alarmReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talledex.zjjk.intentServiceImpl.DataClearServcie;
import com.talledex.zjjk.utils.AppUtil;

import java.util.Calendar;

public class AlarmResetPluginReceiver extends ALongRunningReceiver {

    @Override
    protected Class<DataClearServcie> getRSClass() {
        return DataClearServcie.class;
    }

    public static void setResetZeroOnTime(){
        Calendar calendar = Calendar.getInstance();
        AppUtil.clearHMS(calendar);
        // If that moment has already passed, the first alarm moves to the next day. Request code 2
        // with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this receiver.
        if(Calendar.getInstance().getTimeInMillis()>calendar.getTimeInMillis())
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        Intent intent = new Intent(AppUtil.ctx, AlarmResetPluginReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(AppUtil.ctx, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) AppUtil.ctx.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AppUtil.DAY_MILLISECOND, pi);
    }
}
