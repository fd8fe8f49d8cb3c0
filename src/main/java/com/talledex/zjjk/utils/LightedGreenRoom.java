package com.talledex.zjjk.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * 长时间后台任务的唤醒锁. 广播接收器交给服务前setup持锁; 服务s_enter/s_leave计数,
 * 最后一个离开时释放; s_registerClient/s_unRegisterClient统计存活的服务, 全部注销后清空.
 */
public class LightedGreenRoom {
	private static LightedGreenRoom s_self;
	private final PowerManager.WakeLock wakeLock;
	private int visitorCount = 0;
	private int clientCount = 0;

	private LightedGreenRoom(Context ctx) {
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LightedGreenRoom");
		wakeLock.setReferenceCounted(false);
	}

	public static synchronized void setup(Context ctx) {
		if (s_self == null) {
			s_self = new LightedGreenRoom(ctx.getApplicationContext());
		}
		s_self.wakeLock.acquire();
	}

	public static synchronized void s_registerClient() {
		if (s_self != null) {
			s_self.clientCount++;
		}
	}

	public static synchronized void s_unRegisterClient() {
		if (s_self != null && --s_self.clientCount <= 0) {
			s_self.release();
			s_self = null;
		}
	}

	public static synchronized void s_enter() {
		if (s_self != null) {
			s_self.visitorCount++;
			s_self.wakeLock.acquire();
		}
	}

	public static synchronized void s_leave() {
		if (s_self == null) {
			return;
		}
		if (s_self.visitorCount > 0) {
			s_self.visitorCount--;
		}
		if (s_self.visitorCount == 0) {
			s_self.release();
		}
	}

	private void release() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
