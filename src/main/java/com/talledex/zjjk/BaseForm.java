/*
 * Base activity for forms: it binds the app-wide crash handler in onCreate, runs background work
 * through UIThread and delayed work through one shared Timer, and routes broadcast actions through
 * UIHandler back to dispatchAction. Work of both kinds carries an Intent whose "msgId" extra tells
 * subclasses what to do. startFormTimer schedules a FormTimerTask, whose run calls runFormTimer on
 * the timer thread. By default that starts a UIThread, which calls onUIThreadBkExecute off the UI
 * thread and then onUIThreadFinish on it. onDestroy unregisters the receiver and cancels the
 * timer, which drops every pending task.
 */
package com.talledex.zjjk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talledex.zjjk.utils.ActionReceiver;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseForm extends Activity
 implements ActionReceiver.Callback, View.OnClickListener {

	protected ActionReceiver actionReceiver;
	Timer formTimer;

	/**
	 * The field is nulled after cancelling because a cancelled java.util.Timer rejects new tasks;
	 * startFormTimer then builds a fresh one.
	 */
	protected void cancelFormTimer() {
		AppUtil.cancelTime(formTimer);
		formTimer = null;
	}

	/**
	 * Runs on the Timer thread, not the UI thread; the default hands the intent to a UIThread so
	 * subclasses can react in onUIThreadFinish.
	 */
	protected void runFormTimer(Intent intent, int msgId) {
		executeUIThread(intent);
	}

	/**
	 * Runs on a background thread; the returned Intent must keep a "msgId" extra, since
	 * onPostExecute reads it and uses 0 when it is absent.
	 */
	protected Intent onUIThreadBkExecute(Intent param) {
		return param;
	}

	protected void onUIThreadFinish(Intent intent, int msgId) {}

	protected void executeUIThread(int msgId) {
		Intent intent = new Intent();
		intent.putExtra("msgId", msgId);
		new UIThread().execute(intent);
	}

	/**
	 * Any exception from starting the task is dropped, and the call then does nothing.
	 */
	protected void executeUIThread(Intent intent) {
		try {
			UIThread task = new UIThread();
			task.execute(intent);
		} catch (Exception e) {
		}
	}

	protected FormTimerTask createFormTimerTask(int msgId) {
		Intent intent = new Intent();
		intent.putExtra("msgId", msgId);
		return new FormTimerTask(intent);
	}

	/**
	 * All tasks share formTimer, so cancelFormTimer and onDestroy stop them all.
	 */
	protected void startFormTimer(int msgId, long delay) {
		// Created lazily; all scheduled tasks share this one Timer thread, so a slow task delays
		// the ones after it.
		if (formTimer == null)
			formTimer = new Timer();
		
		FormTimerTask task = createFormTimerTask(msgId);
		formTimer.schedule(task, delay);
	}

	protected class FormTimerTask extends TimerTask {
		private Intent intent;

		public FormTimerTask(Intent intent) {
			this.intent = intent;
		}

		@Override
		public void run() {
			AppExceptHandler.bindExceptionHandler();
			
			int msgId = intent.getIntExtra("msgId", 0);
			runFormTimer(intent, msgId);
		}
	}

	protected class UIThread extends AsyncTask<Object, Integer, Object> {

		public UIThread() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			AppExceptHandler.bindExceptionHandler();
			
			return onUIThreadBkExecute((Intent) params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			Intent intent = (Intent) result;
			int msgId = intent.getIntExtra("msgId", 0);
			onUIThreadFinish(intent, msgId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		actionReceiver = new ActionReceiver(this, false);
		
		AppExceptHandler.bindExceptionHandler();
	}

	// 根据当前Action所属的线程分发
	@Override
	public void dispatchAtBk(Context ctx, Intent intent, int actionId) {
		// Weak references mean the queued action does not by itself keep this form or the context
		// reachable.
		UIHandler.dispatchAction(new WeakReference<ActionReceiver.Callback>(this),
				new WeakReference<Context>(ctx), intent, actionId);
	}

	// 在UI线程中执行
	@Override
	public void dispatchAction(Context ctx, Intent intent, int actionId) {
		switch (actionId) {
		// ACTION_ACTIVITY_FINISH finishes the form. Other ids are ignored unless a subclass overrides this.
		case ActionUtil.ACTION_ACTIVITY_FINISH:
			finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Exceptions from unregistering are dropped so the timer is still cancelled and
		// super.onDestroy still runs.
		try {
			unregisterReceiver(actionReceiver);
		} catch (Exception e) {}
		
		cancelFormTimer();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void bindOnClick(int layoutId) {
		View v = findViewById(layoutId);
		if (v != null) {
			v.setOnClickListener(this);
		}
	}
	
	protected void hideView(int id) {
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}
	
	protected void showView(int id) {
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}
	
	protected void bindOnLongClick(int id) {
		View v = findViewById(id);
		if (v!=null) {
			// The cast requires the subclass to implement View.OnLongClickListener; bindOnTouch
			// likewise needs View.OnTouchListener.
			v.setOnLongClickListener((View.OnLongClickListener) this);
		}
	}
	
	protected void bindOnTouch(int id) {
		View v = findViewById(id);
		if (v!=null) {
			v.setOnTouchListener((View.OnTouchListener) this);
		}
	}
	
	@Override
	public void setContentView(int id) {
		super.setContentView(id);
	}
	
	// 由子类实现对BUTTON的点击响应
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * 缺省的Button点击响应事件处理函数
	 * 标签为"TAB"加数字时切换到对应的Tab，然后关闭当前窗口
	 * @param v
	 */
	public void doClick(View v) {
		Object o = v.getTag();
		if (o instanceof String) {
			String btnTag = o.toString();
			if (btnTag.startsWith("TAB")) {
				// The suffix after "TAB" is the tab index: tag "TAB2" gives 2. A suffix that is
				// not an integer throws NumberFormatException before finish is reached.
				int iTab = Integer.parseInt(btnTag.substring(3));
				AppUtil.sendMsgSwitchTab(iTab);
			}
		}
		
		finish();
	}
	
	public void setViewText(int id, String text) {
		TextView tv = (TextView)findViewById(id);
		tv.setText(text);
	}

	public String getViewText(int id){
		TextView tv = (TextView)findViewById(id);
		return tv != null ? tv.getText().toString() : null;
	}
	
	public void saveTextStatus(Bundle outState, int id) {
		TextView tv = (TextView)findViewById(id);
		
		String value = tv.getText().toString();
		// The key is "text" plus the id, e.g. id 42 gives "text42", the same key restoreTextStatus
		// reads back.
		outState.putString("text"+id, value);
	}
	
	public void restoreTextStatus(Bundle savedInstanceState, int id) {
		TextView tv = (TextView)findViewById(id);
		if (tv==null) return;
		
		String value = savedInstanceState.getString("text"+id);
		// Only a value that passes AppUtil.isNotEmpty replaces the view's current text.
		if (AppUtil.isNotEmpty(value)) {
			tv.setText(value);
		}
	}

	public String getValueById(int id) {
		EditText et = (EditText)findViewById(id);
		return et != null ? et.getText().toString() : null;
	}
}
