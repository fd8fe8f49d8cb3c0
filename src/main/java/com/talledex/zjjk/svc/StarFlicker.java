/*
 * Flips the static activited flag once a second on a single shared Timer, giving callers a blink
 * phase; cancelTimer clears the field so execute can start again.
 */
package com.talledex.zjjk.svc;

import com.talledex.zjjk.utils.AppUtil;

import java.util.Timer;
import java.util.TimerTask;

public class StarFlicker extends TimerTask {

	public static boolean activited = false;

	public void run() {
		activited = !activited;
	}

	static private Timer timer = null;

	public static void execute() {
		// 每秒切换一次闪烁状态
		if (timer == null) {
			timer = new Timer();
			TimerTask task = new StarFlicker();
			timer.schedule(task, 0, 1000);
		}
	}

	public static void cancelTimer() {
		AppUtil.cancelTime(timer);
		timer = null;
	}

	/**
	 * Leaves the field set, so later execute calls schedule nothing.
	 */
	public static void stopService() {
		if (timer != null) {
			AppUtil.cancelTime(timer);
		}
	}
}
