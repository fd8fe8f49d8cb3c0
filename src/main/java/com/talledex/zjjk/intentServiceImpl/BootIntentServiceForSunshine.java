/*
 * On the worker thread, initialises AppUtil and starts the sunshine sensor service with
 * AppUtil.ctx, which the base onCreate has already filled if it was null.
 */
package com.talledex.zjjk.intentServiceImpl;

import com.talledex.zjjk.intentService.ALongRunningBroadcastServcie;
import com.talledex.zjjk.svc.SensorServiceForSunshine;
import com.talledex.zjjk.utils.AppUtil;

public class BootIntentServiceForSunshine extends ALongRunningBroadcastServcie {
	public static final String tag = BootIntentServiceForSunshine.class.getSimpleName();
	
	public BootIntentServiceForSunshine() {
		super(tag);
	}

	@Override
	protected void excute() {
		AppUtil.init(this.getApplicationContext());
        SensorServiceForSunshine.startSensorService(AppUtil.ctx);
	}
}
