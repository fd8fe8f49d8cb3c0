/*
 * For each start, binds to SensorServiceForSunshine and blocks the worker thread until
 * onServiceConnected runs, with LightedGreenRoom enter and leave around the work. Once connected,
 * a time past BaseSensorService.getEndTime() broadcasts ACTION_STOP_AUTO. Otherwise the model is
 * reset around wake-lock calls when needed, and its test flag is set. A null service stops the
 * sport-check alarm. onDestroy unbinds the shared connection.
 */
package com.talledex.zjjk.intentServiceImpl;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talledex.zjjk.AppExceptHandler;
import com.talledex.zjjk.alarmReceiver.SportListenerAlarmReceiver;
import com.talledex.zjjk.svc.BaseSensorService;
import com.talledex.zjjk.svc.SensorServiceForSunshine;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.LightedGreenRoom;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

public class SportListenerService extends IntentService {
	private static String tag = SportListenerService.class.getSimpleName();
	private SensorServiceForSunshine mService;
	/**
	 * One latch for the whole service lifetime: after its first countDown, every later await
	 * returns at once.
	 */
	private final CountDownLatch connected = new CountDownLatch(1);
	
	public SportListenerService(String name) {
		super(name);
	}

	public SportListenerService() {
		super(tag);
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
		// 先进入，工作线程处理完后的离开才不会早于进入
		LightedGreenRoom.s_enter();
		super.onStart(intent, startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindService(mConnection);
		LightedGreenRoom.s_unRegisterClient();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try{
			excute();			
		}finally{
			LightedGreenRoom.s_leave();
		}
	}

	private void excute() {
		AppExceptHandler.bindExceptionHandler();		
		// Binding is asynchronous, so the worker waits for onServiceConnected; otherwise the service
		// could stop and unbind first.
		if (bindService(new Intent(this, SensorServiceForSunshine.class), mConnection, BIND_AUTO_CREATE | BIND_DEBUG_UNBIND)) {
			try {
				// If bindService returns false, no callback is expected and the worker returns
				// without waiting. An interrupt also ends the wait without any action.
				connected.await();
			} catch (InterruptedException e) {
			}
		}
	}
	
	protected ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Runs on the main thread, so onDestroy cannot run before this callback ends.
			connected.countDown();
			mService = ((SensorServiceForSunshine.StepBinder) service).getService();
			if(mService != null){
				Calendar c = Calendar.getInstance();
				// Minutes since midnight, so 14:30 gives 14*60+30 = 870; this is compared directly
				// with getEndTime().
				int currInt = c.get(Calendar.HOUR_OF_DAY)*60 + c.get(Calendar.MINUTE);
				if(currInt > BaseSensorService.getEndTime()){
					ActionUtil.sendBroadcast(ActionUtil.ACTION_STOP_AUTO);
				}else{
					// When the call with 3 returns false, model.reset() runs between calls with 1
					// and 4. setTestTrue runs in both cases.
					if (!mService.s_wakeLockController(3)) {
						mService.s_wakeLockController(1);
						mService.model.reset();
						mService.s_wakeLockController(4);
					}
					mService.model.setTestTrue();
				}
			}else{
				SportListenerAlarmReceiver.stopSportCheckAlarm();
			}
		}		
		
		public void onServiceDisconnected(ComponentName className) {		
			mService = null;
		}
	};
}
