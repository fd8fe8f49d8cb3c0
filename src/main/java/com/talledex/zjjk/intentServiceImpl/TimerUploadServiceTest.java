package com.talledex.zjjk.intentServiceImpl;

import android.test.AndroidTestCase;

public class TimerUploadServiceTest extends AndroidTestCase {
	
	/**
	 * Calls setSedentary directly; what it saves depends on the current hour and today's sport
	 * time.
	 */
	public void setSedentaryTest(){
		TimerUploadService timerUploadService = new TimerUploadService();
		timerUploadService.setSedentary();
	}
}
