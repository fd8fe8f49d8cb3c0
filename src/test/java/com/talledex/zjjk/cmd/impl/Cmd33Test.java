/*
 * Robolectric test that feeds Cmd33.recvTextOnBkExec an ok response with a sportadvice section and
 * no mediafile. It checks that the target stars are saved for today, that the stars value lands in
 * the common info config and that the daily tag is set. It also checks that the advice message is
 * stored in the guide store with type 1. TestEnv.init runs before any file or database setup.
 */
package com.talledex.zjjk.cmd.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.db.HealthGuideDAO;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.utils.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class Cmd33Test
{
	@Test
	public void testRecvTextOnBkExec() throws Exception
	{
		Cmd33 cmd = new Cmd33();
		CmdResult cmdResult = new CmdResult();
		
		TestEnv.init();
		// Used both as the begindate in the response and, parsed as a long, as the key for
		// getTargetStar, so the two must share one format.
		String today = AppUtil.formatDate2(new Date());
		// the guide store of the first release (version 1) is rebuilt when the target's message is saved in it
		new File(AppUtil.ROOT_PATH).mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(AppUtil.ROOT_PATH + "guide.db", null);
		old.execSQL("CREATE TABLE GUIDE(id INTEGER PRIMARY KEY AUTOINCREMENT,GUIDE_TYPE integer,GUIDE_TEXT TEXT,create_time BIGINT,status CHAR(1)DEFAULT '0')");
		old.setVersion(1);
		old.close();
		
		// Without isOk, recvTextOnBkExec does nothing and every assertion below would fail.
		cmdResult.isOk = true;
		// A begindate saves the target from that day; with no mediafile nothing is downloaded.
		cmdResult.jsonObj = new JSONObject("{\"flag\":1,\"msg\":\"\",\"sportadvice\":{\"flag\":1,\"msg\":\"\",\"activity\":281,\"energy\":225,\"stars\":6,\"sporttime\":45,\"times\":1,\"maxtimes\":2,\"msg\":\"今天的目标是6颗星\",\"begindate\":\"" + today + "\",\"excess\":14,\"singleltd\":60,\"dayltd\":120},\"eatadvice\":{},\"loseWeightadvice\":{},\"habitHint\":{}} ");
		cmd.recvTextOnBkExec(cmdResult);
		
		// The stars value 6 in the sportadvice JSON flows through saveTargetStar.
		assertEquals(6, SensorDAO.getInstance().getTargetStar(Long.parseLong(today)));
		assertEquals(6f, AppConfig.getCommonInfoConfig().getFloat("stars", 0), 0);
		assertTrue(AppConfig.isFinishForSometimes("isGetCommonInfo", AppConfig.CompleteType.DAY));
		// Queries type "1", matching the type HealthGuideDAO.save receives from Cmd33 when a new
		// target carries a message.
		assertEquals("今天的目标是6颗星", HealthGuideDAO.getInstance().query("1").get(0).text);
	}
}
