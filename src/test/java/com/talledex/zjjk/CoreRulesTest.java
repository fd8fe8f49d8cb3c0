package com.talledex.zjjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdProtocol;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.convertcalori.ConvertCalori;
import com.talledex.zjjk.db.LogDB;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.svc.StepModel;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.JSONUtil;
import com.talledex.zjjk.utils.SettingDAO;

/** The rules the core classes carry for their callers. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	@Test
	public void settingsStore() {
		TestEnv.init();
		// Numbers saved as numbers are read back as text (meScore, vo.rank …) and as numbers.
		UserDAO.saveParam("meScore", 120);
		BaseDAO.saveParam("getWeChatTime", 1234567890123L);
		assertEquals("120", UserDAO.getSettingString("meScore", "0"));
		assertEquals(120, SettingDAO.getInt("meScore", 0));
		assertEquals(1234567890123L, BaseDAO.getLong("getWeChatTime", 0));
		// The common store is another file; SettingDAO's saveCommonString takes (value, key).
		BaseDAO.saveCommonString("ab1.jpg", "ab");
		SettingDAO.saveCommonString("http://x/y", "cmd03_url");
		assertEquals("ab", BaseDAO.getCommonString("ab1.jpg", ""));
		assertEquals("http://x/y", BaseDAO.getCommonString("cmd03_url", ""));
		assertEquals("none", BaseDAO.getSettingString("cmd03_url", "none"));
	}

	@Test
	public void closeDbKeepsTheWrite() {
		TestEnv.init();
		SQLiteDatabase db = LogDB.openDB();
		ContentValues cv = new ContentValues();
		cv.put("LOG_TEXT", "t");
		long id = db.insert("log", null, cv);
		AppUtil.closeDB(null, db);
		db = LogDB.openDB();
		Cursor c = db.rawQuery("select count(*) from log where id = ?", new String[] { "" + id });
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		AppUtil.closeDB(c, db);
	}

	@Test
	public void headerThroughCmdTemplate() throws Exception {
		TestEnv.init();
		// A loopback address of its own, so the in-process command server can keep 127.0.0.1.
		SettingDAO.saveParam("serverIp", "127.0.0.2");
		final byte[][] seen = new byte[2][];
		try (final ServerSocket server = new ServerSocket(8800, 1, InetAddress.getByName("127.0.0.2"))) {
			Thread t = new Thread(() -> {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					seen[0] = new byte[24];
					in.readFully(seen[0]);
					seen[1] = new byte[(int) CmdProtocol.parseBodyLen(seen[0])];
					in.readFully(seen[1]);
					byte[] reply = "{\"flag\":1,\"msg\":\"已收到\"}".getBytes(StandardCharsets.UTF_8);
					OutputStream out = s.getOutputStream();
					out.write(CmdProtocol.buildHeader((byte) 0x23, reply.length));
					out.write(reply);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			t.start();
			final CmdResult[] got = new CmdResult[1];
			CmdTemplate.runCmd(CmdConst.SOFT_VERSION, "版本", new DefaultCmdImpl() {
				@Override
				public void recvTextOnBkExec(CmdResult cmdResult) {
					got[0] = cmdResult;
				}
			}, true).get();
			t.join();
			assertEquals(0x23, seen[0][0]);
			assertEquals(seen[1].length, CmdProtocol.parseJsonLen(seen[0]));
			assertTrue(Arrays.equals(new byte[12], Arrays.copyOfRange(seen[0], 12, 24)));
			assertEquals(SettingDAO.getImei(), new JSONObject(new String(seen[1], StandardCharsets.UTF_8)).getString("imei"));
			assertTrue(got[0].isOk);
			assertEquals("已收到", got[0].msg);
		}
		// Lengths are unsigned: a length past 2^31 reads as such, so CmdTemplate refuses it.
		byte[] big = ByteBuffer.allocate(24).put(0, (byte) 4).putInt(4, 0xF0000000).array();
		assertEquals(0xF0000000L, CmdProtocol.parseBodyLen(big));
	}

	@Test
	public void stepModelCountsWalkingNotStillness() {
		assertEquals(0, steps(0, 2));
		// A weak swing counts only at a higher sensitivity.
		assertEquals(0, steps(3, 1));
		assertTrue(steps(3, 3) > 0);
		assertTrue(steps(10, 2) >= 20);
	}

	/** Ten one-second windows of six samples swinging between 0 and amp. */
	private static int steps(int amp, int sensitivity) {
		int total = 0;
		for (int w = 0; w < 10; w++) {
			for (int i = 0; i < 6; i++) {
				StepModel.push(i % 2 == 0 ? 0 : amp);
			}
			StepModel.CalStepCount(sensitivity);
			total += StepModel.getStepCount();
			StepModel.reset();
		}
		return total;
	}

	@Test
	public void energyRisesWithIntensityAndWeight() {
		System.loadLibrary("convertCalori");
		assertEquals(0, energy(0, 60));
		assertTrue(energy(5, 60) > 0);
		assertTrue(energy(20, 60) > energy(5, 60));
		assertTrue(energy(20, 90) > energy(20, 60));
	}

	private static int energy(int intensity, int weight) {
		byte[] sec = new byte[120];
		Arrays.fill(sec, (byte) intensity);
		return ConvertCalori.convertsCalori(sec, weight, 0, 6, 4);
	}

	@Test
	public void jsonUtilOnAbsentKeys() throws Exception {
		JSONObject json = new JSONObject("{\"dailyStar\":3,\"n\":null}");
		assertEquals("3", JSONUtil.getString(json, "dailyStar", ""));
		assertNull(JSONUtil.getString(json, "n", null));
		assertEquals("d", JSONUtil.getString(json, "x", "d"));
		assertEquals("d", JSONUtil.getString(null, "x", "d"));
		assertEquals(7, JSONUtil.getInt(null, "x", 7));
		assertEquals(7, JSONUtil.getInt(json, "x", 7));
		assertNull(JSONUtil.getJsonObj(json, "dailyStar"));
		assertNull(JSONUtil.getJsonArray(json, "x"));
	}
}
