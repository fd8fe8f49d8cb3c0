/*
 * Base for receivers whose work runs in a service. onReceive prepares shared state and then starts
 * the service class that each subclass names in getRSClass.
 */
package com.talledex.zjjk.alarmReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.LightedGreenRoom;

/**
 * 耗时广播接收器：持有唤醒锁，把广播交给getRSClass指定的服务处理，
 * 服务结束时释放唤醒锁。
 */
public abstract class ALongRunningReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The process may have been started just for this broadcast, so the static context is
		// filled in here if it is missing, for helpers that read it.
		if (AppUtil.ctx == null)
			AppUtil.ctx = context.getApplicationContext();
		LightedGreenRoom.setup(context.getApplicationContext());
		context.startService(new Intent(context, getRSClass()));
	}

	/**
	 * 处理广播的服务
	 */
	protected abstract Class<?> getRSClass();
}
