/*
 * Turns this app's prefixed broadcasts back into integer message codes and hands each one to a
 * Callback. Constructing the receiver also registers it. It registers either for a fixed subset of
 * actions or for every code in ActionUtil's range. It uses the callback itself as the Context when
 * the callback is one, and AppUtil.ctx otherwise.
 */
package com.talledex.zjjk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ActionReceiver extends BroadcastReceiver {

	/**
	 * Receives every broadcast this receiver gets; it is assigned before registration, so
	 * onReceive always finds it set.
	 */
	Callback callback;

	// 注册到callback(若为Context)或AppUtil.ctx; isService为true时只注册后台所需消息,否则注册全部消息.
	public ActionReceiver(Callback callback, boolean isService) {
		this.callback = callback;
		Context ctx;
		if (callback instanceof Context)
			ctx = (Context) callback;
		else
			ctx = AppUtil.ctx;

		// true subscribes only to the thirteen actions listed in registerReceiver. false
		// subscribes to every code from ACTION_BASE up to ACTION_MAX, except the real-time sensor
		// data code.
		if (isService) {
			registerReceiver(ctx);
		} else {
			ActionUtil.registerReceiver(ctx, this);
		}
	}

	/**
	 * Action strings come from ActionUtil.getAction, so they match exactly the strings that
	 * ActionUtil.sendBroadcast emits for the same codes.
	 */
	private void registerReceiver(Context ctx) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_APP_EXIT));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_STOP_AUTO));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_STOP_MONITOR));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_RESET_ZERO));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_PROCESS_TEMP_CATCH));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_MONITOR_MODEL_CHANGE));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_MANUAL_START));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_SENSOR_SENSITIVITY_CHANGED));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_SPORT_HINT));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_DAILY_SPORT_TIME_CHANGED));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_CMD0X09_PARAMS_CHANGED));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_STAR_TIMER));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_UPDATE_PLUGIN));
		ctx.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int code = -1;
		// Strips the prefix and parses the remaining digits. For example, ACTION_PREFIX + "101"
		// yields 101 (ACTION_APP_EXIT); an action without the prefix is passed on with code -1.
		if (action.startsWith(ActionUtil.ACTION_PREFIX)) {
			String temp = action.substring(ActionUtil.ACTION_PREFIX.length());
			code = Integer.parseInt(temp);
		}
		// Every received broadcast goes to dispatchAtBk; this receiver never calls dispatchAction
		// itself.
		callback.dispatchAtBk(context, intent, code);
	}

	public interface Callback {

		/***
		 * 处理bk 消息.
		 *
		 * @param context
		 * @param intent
		 * @param code
		 *            消息码.
		 */
		void dispatchAtBk(Context context, Intent intent, int code);

		/***
		 * 处理ui 消息.
		 *
		 * @param context
		 * @param intent
		 * @param code
		 *            消息码.
		 */
		void dispatchAction(Context context, Intent intent, int code);

	}

}
