/*
 * Checks that deleting sport-show rows by type removes only those types: it saves one row for each
 * of three types through the SensorDAO singleton, deletes two types, then counts what is left with
 * raw SQL.
 */
package com.talledex.zjjk.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talledex.zjjk.calculator.model.SportShow;
import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.svc.ServiceEnv;

@RunWith(RobolectricTestRunner.class)
public class SensorDaoTest {

	@Test
	public void testSaveSportShow() {
		// The openDB helpers take their Context from AppUtil.ctx, so it must be set before any DAO
		// call.
		TestEnv.init();
		for (int type : new int[] { 6, 8, 3 }) {
			SportShow show = new SportShow();
			show.type = type;
			show.sportDate = "20260101";
			show.stime = type * 100;
			SensorDAO.getInstance().saveSportShow(show);
		}
		SensorDAO.getInstance().testDelFromType(6);
		SensorDAO.getInstance().testDelFromType(8);
		// Type 3 must keep exactly one row, so the table must hold no earlier type-3 rows.
		assertEquals(0, count(6) + count(8));
		assertEquals(1, count(3));
	}

	private static int count(int type) {
		// The type is passed as a string bind argument, and the count comes back as text for
		// parsing.
		return Integer.parseInt(ServiceEnv.query("select count(*) from " + SensorDB.SportShow.TABLE_NAME + " where type = ?",
				String.valueOf(type)));
	}
}
