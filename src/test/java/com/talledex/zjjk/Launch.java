/*
 * Runs the app as a phone would, in a single Robolectric test. It starts the command server unless
 * one already listens, prepares the environment through TestEnv.init, then builds MainForm from a
 * launcher intent. Every Activity's controller is kept on a stack whose last entry is the
 * foreground screen. settle() pumps the main looper in step with wall-clock time, pushes a
 * controller for each started intent, and pops finished screens so the one beneath resumes. show()
 * draws the top screen to a PNG under target and prints its visible texts, and the registered pass
 * taps through the guide and opens the menu.
 */
package com.talledex.zjjk;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talledex.zjjk.sunshine.ConductPageForm;
import com.talledex.zjjk.sunshine.MainForm;
import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.utils.SettingDAO;

import cmdserver.CmdServer;

/**
 * Starts the app as a phone would (not part of the default test run): the command server on this machine
 * (unless one already listens there), a phone with an SD card, then MainForm from the launcher, following the
 * Activities it starts until the screen settles. Prints the foreground screen and its texts and saves
 * target/launch.png. With -Dregistered=true it also taps through the guide to register, shows the home page
 * (target/launch.png) and its opened menu (target/launch-menu.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
	/**
	 * Controllers of the Activities still alive, oldest first, and the last one is what top(),
	 * settle() and show() act on. An entry leaves only when its Activity is finishing, either when
	 * a new screen starts or inside settle().
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void launch() throws Exception {
		// start() returning false means the ports are taken, so the test goes on against the
		// server already listening instead of failing.
		if (!CmdServer.start()) {
			System.out.println("沿用已在 127.0.0.1:8800 运行的命令服务器");
		}
		Application app = TestEnv.init();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainForm.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(launcher);
		settle();
		// Only the guide screen is tapped, at most three times, stopping as soon as SettingDAO
		// reports a registration. Each tap is followed by settle() so the page change, and any
		// Activity it starts, happens before the next check.
		if (Boolean.getBoolean("registered") && top() instanceof ConductPageForm) {
			// 像用户那样点引导页的按钮，直到最后一页的“立即体验”注册成功
			for (int i = 0; i < 3 && SettingDAO.isNotRegisted(); i++) {
				top().findViewById(R.id.conduct_text).performClick();
				settle();
			}
		}
		show("launch.png");
		// The menu opens only when MainForm ended up in front, and it is shown through sm directly
		// rather than by a gesture.
		if (Boolean.getBoolean("registered") && top() instanceof MainForm) {
			((MainForm) top()).sm.showMenu();
			settle();
			show("launch-menu.png");
		}
	}

	/**
	 * There is no empty check, so this relies on start() having pushed the launcher screen first.
	 */
	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void start(Intent intent) throws ClassNotFoundException {
		// The covered screen is paused and stopped as the system would do. If it had already
		// called finish, as a splash screen does, it is destroyed and dropped so it never resumes
		// when the new screen finishes.
		if (!stack.isEmpty()) {
			// 启动下一个界面的同时已经结束的（如闪屏）随即销毁
			ActivityController<? extends Activity> current = stack.get(stack.size() - 1).pause().stop();
			if (current.get().isFinishing()) {
				stack.remove(current.destroy());
			}
		}
		// The intent must name an explicit component. Its class is loaded by name and checked to
		// be an Activity, and setup() then runs it through create, start and resume.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	/** Runs the main looper, starting and finishing Activities as the system would, until 4 s pass without a change. */
	private void settle() throws Exception {
		// quietSince marks the last stack change and end caps the whole wait at 60 s. For example,
		// a splash that starts MainForm after 2 s resets quietSince then, and settle returns about
		// 4 s after that if nothing else starts or finishes.
		long quietSince = System.currentTimeMillis(), end = quietSince + 60000;
		long last = System.currentTimeMillis();
		while (last - quietSince < 4000 && last < end) {
			// 主线程的时钟随真实时间前进，延时消息和动画才会执行
			long now = System.currentTimeMillis();
			// Idling for exactly the real time elapsed since the previous pass keeps delayed
			// messages in step with the wall clock. The first pass idles for 0 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			// Starts made from the Activity are checked first, then those made from the
			// application context, so both ways of opening a screen are followed. Only one intent
			// is handled per pass.
			Intent next = shadowOf(top()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next != null) {
				start(next);
				quietSince = System.currentTimeMillis();
			} else if (top().isFinishing() && stack.size() > 1) {
				stack.remove(stack.size() - 1).pause().stop().destroy();
				stack.get(stack.size() - 1).restart().resume();
				quietSince = System.currentTimeMillis();
			} else if (top().isFinishing()) {
				System.out.println("应用已退出");
				return;
			}
			// The short real sleep lets background threads, such as commands talking to the
			// server, make progress between looper passes.
			Thread.sleep(50);
		}
	}

	/** Prints the foreground screen with its visible texts and saves its picture under target/. */
	private void show(String png) throws Exception {
		Activity a = top();
		View root = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size from setup(). PNG at quality 100 is
		// lossless; the quality value does not matter for PNG.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", png);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// 画过之后（翻页动画已走完）再取看得见的文字
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("前台界面: " + a.getClass().getSimpleName());
		for (String t : texts) {
			System.out.println("  " + t);
		}
		System.out.println("截图: " + file.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first in child order, so texts come out in layout order. Returning at a
	 * view that is not shown skips its whole subtree.
	 */
	private static void collect(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		// Empty texts and views with no part on screen are left out, and line breaks become " / "
		// so each text prints on one line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
			texts.add(((TextView) v).getText().toString().replace("\n", " / "));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
