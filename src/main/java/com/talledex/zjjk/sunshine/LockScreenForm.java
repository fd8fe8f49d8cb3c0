/*
 * Full-screen lock for manual monitoring. onCreate starts monitoring and arms a stop alarm, and
 * the only way out is the slide gesture. onSlideDone stops monitoring and cancels the alarm in
 * that order, then returns RESULT_OK to the caller.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.talledex.zjjk.alarmReceiver.StopManualMonitorAlarmReceiver;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.view.SlideView;

/**
 * 手动监测锁屏：打开即开始手动监测(156)，滑动解锁后停止监测(157)并返回 RESULT_OK。
 * 监测时长(分钟)取 intent 的 "time"(StepManualDialog 的结果)，缺省40；到时由 StopManualMonitorAlarmReceiver 停止。
 */
public class LockScreenForm extends Activity implements SlideView.OnSlideListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.lock_screen);
		((SlideView) findViewById(R.id.slider)).setOnSlideListener(this);
		// Monitoring starts as soon as the screen opens, before the time limit is armed.
		ActionUtil.sendBroadcast(ActionUtil.ACTION_MANUAL_START);
		String time = getIntent().getStringExtra("time");
		// The extra is parsed as whole minutes. Without it the limit is 40, and a non-numeric
		// value throws NumberFormatException here.
		StopManualMonitorAlarmReceiver.start(Integer.parseInt(time == null ? "40" : time));
	}

	@Override
	public void onSlideDone() {
		// Stopping both the monitor and the pending alarm keeps the alarm from firing a second
		// stop later.
		ActionUtil.sendBroadcast(ActionUtil.ACTION_STOP_MONITOR);
		StopManualMonitorAlarmReceiver.stop();
		setResult(RESULT_OK);
		finish();
	}

	/** 锁屏时屏蔽返回键，只能滑动解锁 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen cannot be closed without sliding.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
