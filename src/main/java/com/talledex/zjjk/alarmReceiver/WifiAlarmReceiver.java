/*
 * Receiver that only names WifiService as the service class for its base receiver.
 */
package com.talledex.zjjk.alarmReceiver;

import com.talledex.zjjk.intentServiceImpl.WifiService;

public class WifiAlarmReceiver extends ALongRunningReceiver
{

	public WifiAlarmReceiver()
	{

	}

	@Override
	protected Class<WifiService> getRSClass()
	{
		return WifiService.class;
	}
}
