/*
 * Splash screen that shows a subclass layout for two seconds. It then opens registerFormClass if
 * SettingDAO reports no registration, and closes itself in either case. A Timer posts message 1 to
 * a Handler created on the UI thread, so the check and finish run on the main thread, and
 * onDestroy cancels the timer. Subclasses must set registerFormClass before the timer fires.
 */
package com.talledex.zjjk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.talledex.zjjk.svc.SensorServiceForSunshine;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.SettingDAO;

import java.util.Timer;
import java.util.TimerTask;

public abstract class IOpeningForm extends Activity {
	protected Class<?> registerFormClass;
	
	Handler handler;
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before setProContentView, because window features have to be requested
		// before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setProContentView();

		AppConfig.setCompleteTag("isShowOpening", AppConfig.CompleteType.DAY);
		SensorServiceForSunshine.showOpening = false;
		
		handler = new  Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					boolean needRegisterForm = false;
					if (SettingDAO.isNotRegisted()) {
						needRegisterForm = true;
					}

					if (needRegisterForm) {
						Intent intent = new Intent();
						intent.setClass(IOpeningForm.this, registerFormClass);
						startActivity(intent);
					}
					
					finish();
				}
			}
		};
		
		timer = new  Timer();
		MyTimerTask timerTask = new  MyTimerTask();
		timer.schedule(timerTask, 2000);
		
		super.onCreate(savedInstanceState);
	}

	abstract protected void setProContentView();

	@Override
	protected void onDestroy() {
		timer.cancel();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, Back included, so the user cannot leave the splash early.
		return true;
	}
	
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	
	
}
