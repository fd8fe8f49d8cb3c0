/*
 * Sets up the shared Robolectric state every app test needs and supplies the steps tests reuse
 * against the in-process command server. init() first ends commands an earlier test left running.
 * It then mounts external storage, initialises AppUtil, saves the local server address and reloads
 * the cached settings and day totals. withServer() adds a started, emptied server. The
 * registration and fetch helpers start the app's own commands, then wait with waitFor, which pumps
 * the main looper because those commands post their results there.
 */
package com.talledex.zjjk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.talledex.zjjk.cmd.impl.Cmd01;
import com.talledex.zjjk.cmd.impl.Cmd13;
import com.talledex.zjjk.cmd.impl.Cmd36;
import com.talledex.zjjk.cmd.impl.Cmd4A;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.vo.FriendVo;

import cmdserver.CmdServer;

/** The host's part for tests: a phone with an SD card, the app's context, and the server on this machine. */
public final class TestEnv {

	private TestEnv() {
	}

	/** Mounted storage, AppUtil initialised, and commands sent to 127.0.0.1 (never the fixed address). */
	public static Application init() {
		// This has to run before anything touches the store; otherwise a command still running
		// from the previous test could write into the new one.
		endEarlierCommands();
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppUtil.init(app);
		SettingDAO.saveParam("serverIp", CmdServer.HOST);
		// Each test has a fresh store: drop the settings and the day's totals an earlier test left cached.
		SettingDAO.reload();
		SportResultDAO.reload();
		return app;
	}

	/**
	 * Commands an earlier test left on the pools would write to this test's store and server and answer into its main
	 * looper: they end first, with the commands they chain (ThreadPool makes a new pool for those), and what they
	 * posted to the main looper is dropped.
	 */
	private static void endEarlierCommands() {
		boolean ended;
		// Repeats until a whole pass finds no live pool. A command ending on a shut-down pool may
		// chain another, for which ThreadPool puts a fresh pool in the same static field, and the
		// next pass ends that one in turn.
		do {
			ended = false;
			for (String name : new String[] { "defaultPool", "cmd03Pool" }) {
				// The pools are read by reflection from ThreadPool's static fields. A null field
				// means that pool was never created, and a terminated one needs no wait.
				ExecutorService pool = ReflectionHelpers.getStaticField(ThreadPool.class, name);
				if (pool != null && !pool.isTerminated()) {
					pool.shutdown();
					try {
						// A pool still busy after 10 s fails the test, rather than letting its
						// commands reach this test's store.
						assertTrue("an earlier test's commands still run after 10 s", pool.awaitTermination(10, TimeUnit.SECONDS));
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
					ended = true;
				}
			}
		} while (ended);
		// Clearing the main looper's queue drops replies those commands had already posted, so
		// none reaches this test's handlers.
		shadowOf(Looper.getMainLooper().getQueue()).reset();
	}

	/** init() plus the command server in-process with empty state. */
	public static Application withServer() throws Exception {
		Application app = init();
		// Unlike Launch, a server already holding the ports is a failure here, because reset()
		// must clear the state of the server in this process.
		assertTrue("ports 8800/8801 are held by another server", CmdServer.start());
		CmdServer.reset();
		return app;
	}

	/** Registers this phone with the server (0x01), as the guide's last page does. */
	public static void sendRegistration() {
		// No handler is given, so completion is detected by polling SettingDAO's registration
		// flag.
		Cmd01.execute(UserDAO.getUserVo(), null);
		waitFor(() -> !SettingDAO.isNotRegisted());
	}

	/** sendRegistration(), then the profile fetched (0x13) as MainForm does; returns its anchiveid. */
	public static String register() {
		sendRegistration();
		Cmd13.execute(null);
		// An empty anchiveid means the profile has not arrived yet, and waitFor fails the test
		// after 10 s.
		waitFor(() -> !UserDAO.getBaseInfo().anchiveid.isEmpty());
		return UserDAO.getBaseInfo().anchiveid;
	}

	/** Fetches the friends (0x36) and the match state (0x4A) into the local store, as MainForm does at start. */
	public static void fetchFriends() throws Exception {
		FriendVo vo = new FriendVo();
		// The action is taken from Cmd36's own table by position, so it follows whatever that
		// table holds at index 5.
		vo.action = Cmd36.actionArr[5];
		// get() blocks until the friends are stored, so 0x4A starts only after them.
		Cmd36.execute(null, vo).get();
		boolean[] done = { false };
		// The one-element array lets the handler lambda set a flag. Any message at all counts as
		// done, whatever its what.
		Cmd4A.execute(new Handler(Looper.getMainLooper(), m -> done[0] = true), null, null);
		waitFor(() -> done[0]);
	}

	/** Whether the app has sent a broadcast with this action. */
	public static boolean sent(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	/** Runs the main looper until the condition holds (background commands post their results there). */
	public static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for at most 10 s, idling the looper before each check so posted
		// results get delivered. An interrupt stops the wait early, and the final assert checks
		// the condition once more.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		assertTrue("condition not reached in 10 s", condition.getAsBoolean());
	}
}
