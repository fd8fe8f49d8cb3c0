/*
 * Runs Cmd09 and initialises AppUtil with the application context. If a BaseSensorService instance
 * is already set in s_self, it calls doOnCreate on it. It then sleeps five seconds before the base
 * class's own five-second wait.
 */
package com.talledex.zjjk.intentServiceImpl;

import com.talledex.zjjk.cmd.impl.Cmd09;
import com.talledex.zjjk.intentService.ALongRunningBroadcastServcie;
import com.talledex.zjjk.svc.BaseSensorService;
import com.talledex.zjjk.utils.AppUtil;

public class BeginListeningSensor extends ALongRunningBroadcastServcie {
	private static String tag = BeginListeningSensor.class.getSimpleName();
	public BeginListeningSensor() {
		super(tag);
	}
	
	@Override
	protected void excute() {
		Cmd09.execute();//获取imei与手机型号等信息
        AppUtil.init(this.getApplicationContext());
        if(BaseSensorService.s_self != null){
	        // Reads the static once into a local, so doOnCreate is called on the instance that
	        // passed the null check.
	        BaseSensorService sensorService = BaseSensorService.s_self;
	        sensorService.doOnCreate();
        }
        AppUtil.sleep(5000);//等待5秒钟
	}
}
