/*
 * Lets the command tests act as several server users from one phone. register saves the imei that
 * every command sends, then runs registration and the profile fetch. periods writes sensor periods
 * straight into SensorDAO, and upload runs 0x05 and reads its replies until one carries a message.
 * Inbox collects the messages commands post to the main looper, so a test can take them in order.
 */
package com.talledex.zjjk.cmd.impl;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.SensorDataVo;

/** The command tests' phone: it acts as one server user after another (by imei), as the app sends for each. */
final class Phone {
	/**
	 * Static across all tests in the JVM, so every stored period gets a distinct createMil.
	 */
	private static long created = 1;

	private Phone() {
	}

	/** A handler on the main looper that keeps the messages a command sends it. */
	static class Inbox extends Handler {
		private final List<Message> got = new CopyOnWriteArrayList<Message>();

		Inbox() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message m) {
			// A copy is kept because the looper recycles the original message once handleMessage
			// returns.
			got.add(Message.obtain(m));
		}

		Message next() {
			TestEnv.waitFor(() -> !got.isEmpty());
			// Messages come out oldest first, and waitFor fails the test if none arrives within 10
			// s.
			return got.remove(0);
		}

		String text() {
			return next().getData().getString("message");
		}
	}

	/** Registers this phone as the user of imei (0x01, then 0x13 as MainForm does) and returns its anchiveid. */
	static String register(String imei) {
		SettingDAO.saveParam("imei", imei);
		Inbox in = new Inbox();
		Cmd01.execute(UserDAO.getUserVo(), in);
		assertEquals(1, in.next().what);
		Cmd13.execute(in);
		assertEquals(1, in.next().what);
		// This is the anchiveid that 0x13 stored for this imei.
		return UserDAO.getUserVo().anchiveid;
	}

	/** Stores the 2-minute periods of a day from second sTime, as the sensor service does. */
	static void periods(String date, int sTime, int... energies) {
		for (int e : energies) {
			SensorDataVo v = new SensorDataVo();
			v.cDate = Integer.parseInt(date);
			v.sTime = sTime;
			v.energy = e;
			v.createMil = created++;
			SensorDAO.getInstance().save(v);
			// Each period starts 120 s after the previous one. For example, five periods from
			// 30000 start at 30000, 30120, 30240, 30360 and 30480.
			sTime += 120;
		}
	}

	/** Uploads every stored period (0x05 and the runs it chains) and returns the last reply's message. */
	static String upload() {
		Inbox in = new Inbox();
		Cmd05.execute(in);
		// Every reply must be UPLOAD_SUCCESS. Replies with an empty message are skipped, and the
		// first non-empty message ends the upload.
		for (Message m;;) {
			m = in.next();
			assertEquals(Cmd05.UPLOAD_SUCCESS, m.what);
			if (!"".equals(m.getData().getString("message"))) {
				return m.getData().getString("message");
			}
		}
	}
}
