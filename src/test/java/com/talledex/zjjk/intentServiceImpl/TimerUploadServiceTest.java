package com.talledex.zjjk.intentServiceImpl;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talledex.zjjk.db.SensorDB;
import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.svc.ServiceEnv;
import com.talledex.zjjk.utils.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class TimerUploadServiceTest {

	/**
	 * Calls setSedentary directly; what it saves depends on the current hour and today's sport
	 * time: with no sport today, type 3 at 10-12 h, type 4 from 15 h, else nothing; never twice.
	 */
	@Test
	public void setSedentaryTest() {
		TestEnv.init();
		TimerUploadService timerUploadService = new TimerUploadService();
		timerUploadService.setSedentary();
		timerUploadService.setSedentary();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int now = (int) AppUtil.getSecondForDay(System.currentTimeMillis());
		boolean idle = now > 7200;
		assertEquals(idle && hour >= 10 && hour <= 12 ? 1 : 0, count(3));
		assertEquals(idle && hour >= 15 ? 1 : 0, count(4));
	}

	private static int count(int type) {
		return Integer.parseInt(ServiceEnv.query("select count(*) from " + SensorDB.SportShow.TABLE_NAME
				+ " where type = ? and sportDate = ?", String.valueOf(type), AppUtil.formatDate2(new Date())));
	}
}
