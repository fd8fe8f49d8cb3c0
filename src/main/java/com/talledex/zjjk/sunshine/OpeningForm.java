/*
 * Shows a splash page for two seconds, then routes onward and closes itself. onCreate marks the
 * opening as shown for the day and clears the service's showOpening flag. A Timer then posts what
 * 1 to a Handler created on the main thread, so routing runs on the UI thread. Unregistered users
 * go to ConductPageForm; others may see EventForm once per day inside a fixed date window.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.talledex.zjjk.svc.SensorServiceForSunshine;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class OpeningForm extends Activity{
	Handler handler;
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题
		if(AppUtil.ctx==null){
			AppUtil.init(getApplicationContext());
		}
		setContentView(R.layout.start_page_form);
		AppConfig.setCompleteTag("isShowOpening", AppConfig.CompleteType.DAY);
		SensorServiceForSunshine.showOpening = false;
		calendar = Calendar.getInstance(); 
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					boolean flag=false;
					if(SettingDAO.isNotRegisted())
						
						flag=true;
					
					if (flag) {
						Intent i = new Intent();
						i.setClass(OpeningForm.this, ConductPageForm.class);
						startActivity(i);
					} else {
						long nowDate = Long.parseLong(AppUtil.formatDate2(new Date()));  //转换为yyyyMMdd时间格式并转换为long
						// nowDate is a yyyyMMdd number, so two numeric comparisons test an
						// inclusive date range.
						boolean isShow = nowDate <= 20150331 && nowDate >= 20150305;
						if(isShow && !AppConfig.isFinishForSometimes("isShowEvent", AppConfig.CompleteType.DAY)) {
							AppConfig.setCompleteTag("isShowEvent", AppConfig.CompleteType.DAY);
							Intent i = new Intent();
							i.setClass(OpeningForm.this, EventForm.class);
							startActivity(i);
						}
					}
					OpeningForm.this.finish();
				}
			}
		};
		timer = new Timer();
		MyTimerTask task = new MyTimerTask();
		timer.schedule(task, 2*1000);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is always consumed; only an unregistered user's press broadcasts app exit and
		// closes the splash, so registered users wait for the timer.
		if (keyCode == KeyEvent.KEYCODE_BACK && SettingDAO.isNotRegisted()) {
			ActionUtil.sendBroadcast(ActionUtil.ACTION_APP_EXIT);
			OpeningForm.this.finish();
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the pending task so no message is posted after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
	
	class MyTimerTask extends TimerTask{
		
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	private Calendar calendar;

}
