package com.talledex.zjjk.db;

import android.test.AndroidTestCase;

import com.talledex.zjjk.utils.AppUtil;

public class SensorDaoTest extends AndroidTestCase {

	public void testSaveSportShow() {
		// The openDB helpers take their Context from AppUtil.ctx, so it must be set before any DAO
		// call.
		AppUtil.ctx = getContext();
		SensorDAO.getInstance().testDelFromType(6);
		SensorDAO.getInstance().testDelFromType(8);
	}
}
