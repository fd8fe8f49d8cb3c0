/*
 * Base for intent services whose work runs in excute on the worker thread. onCreate sets
 * AppUtil.ctx if it is null and registers with LightedGreenRoom. Each start calls s_enter, and
 * each handled intent calls s_leave in a finally block after excute and a five-second sleep, so a
 * throwing excute still leaves. onDestroy unregisters.
 */
package com.talledex.zjjk.intentService;

import android.app.IntentService;
import android.content.Intent;

import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.LightedGreenRoom;

public abstract class ALongRunningBroadcastServcie extends IntentService {

	public ALongRunningBroadcastServcie(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if(AppUtil.ctx == null)
			AppUtil.ctx = getApplicationContext();
		LightedGreenRoom.setup(getApplicationContext());
		LightedGreenRoom.s_registerClient();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);
		LightedGreenRoom.s_enter();
		// START_NOT_STICKY: a killed process does not restart the service unless intents are still
		// pending.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LightedGreenRoom.s_unRegisterClient();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try{
			excute();
			AppUtil.sleep(5000);//等待5秒钟
		}finally{
			LightedGreenRoom.s_leave();
		}
	}
	
	protected abstract void excute();
}
