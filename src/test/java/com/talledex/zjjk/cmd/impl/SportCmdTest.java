/*
 * Uploads one day of sport periods from a registered phone and follows what the server derives
 * from them: the day totals and achieved flag in show, the day's result through Cmd17, the month's
 * history through Cmd4D and the week guide through Cmd06, each landing in the local DAOs.
 */
package com.talledex.zjjk.cmd.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Message;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.db.HistoryRecordDAO;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.vo.SportResultVo;

import cmdserver.CmdServer;

/** Sport upload and what the server derives from it: 0x05, 0x17, 0x4D, 0x06. */
@RunWith(RobolectricTestRunner.class)
public class SportCmdTest {

	@Test
	public void uploadThenDayTotalsAchievedDaysAndSummary() throws Exception {
		TestEnv.withServer();
		String id = Phone.register("imei-a");
		String today = AppUtil.formatDate2(new Date());
		// weight 65: a period counts from energy 7, a run counts from its 5th period, 1 star = 65 counted energy.
		// 11 valid periods (220), one below 7 ends the run, then after a gap a run of 4 that does not count
		Phone.periods(today, 36000, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 3);
		Phone.periods(today, 38000, 20, 20, 20, 20);
		// After the upload no day is left pending, so the list of dates still to send is null.
		assertEquals("本地数据上传完成！", Phone.upload());
		assertEquals(null, SensorDAO.getInstance().getDateList());
		// substring(3) skips the prefix in front of the JSON in the operator's reply.
		JSONObject day = new JSONObject(CmdServer.operator("show " + id).substring(3)).getJSONObject("days").getJSONObject(today);
		// 3.4 = 220 counted energy / 65 per star, rounded to one decimal, while energy 303 counts
		// every period: 220 + 3 from the first run plus 80 from the short one.
		assertEquals(3.4, day.getDouble("stars"), 0);
		assertEquals(22, day.getInt("longesttime"));
		assertEquals(303, day.getInt("energy"));
		assertTrue(day.getBoolean("achieved"));

		Phone.Inbox in = new Phone.Inbox();
		Cmd17.execute(today, in);
		assertEquals(1, in.next().what);
		SportResultVo result = SensorDAO.getInstance().getSportResultVo(today);
		// half stars floor(6.8) = 6 → 3 stars; 22 minutes → 11 periods
		assertEquals(3, (int) result.stars);
		assertEquals(11, result.maxEffectTime);
		assertEquals(303, result.energy);

		String month = today.substring(0, 6);
		Cmd4D.execute(in, month);
		Message m = in.next();
		assertEquals(1, m.what);
		// The history's first entry is today, keyed by the day number from the last two digits of
		// today.
		assertEquals(Integer.parseInt(today.substring(6)), HistoryRecordDAO.getInstance().getHistoryRecord(month).get(0).day);

		// the week from today: a week guide stored under its first day
		Cmd06.execute(2, today);
		TestEnv.waitFor(() -> SensorDAO.getInstance().getWeekFinishDayAndGuide(today) != null);
		// Only today has sport in the week from today, hence one achieved day.
		assertEquals("1", SensorDAO.getInstance().getWeekFinishDayAndGuide(today).get("achvDays"));
		assertTrue(SensorDAO.getInstance().getWeekFinishDayAndGuide(today).get("guide").contains("共完成3.4颗星"));
	}
}
