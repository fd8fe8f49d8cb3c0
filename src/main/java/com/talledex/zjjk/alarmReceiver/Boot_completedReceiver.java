/*
 * Receiver that only names BootIntentServiceForSunshine as the service class for its long-running
 * base receiver.
 */
package com.talledex.zjjk.alarmReceiver;

import com.talledex.zjjk.intentServiceImpl.BootIntentServiceForSunshine;

public class Boot_completedReceiver extends ALongRunningReceiver {
	public Boot_completedReceiver() {
	}

	@Override
	protected Class<?> getRSClass() {
		return BootIntentServiceForSunshine.class;
	}
}
