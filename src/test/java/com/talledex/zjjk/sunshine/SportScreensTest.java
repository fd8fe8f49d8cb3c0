package com.talledex.zjjk.sunshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.talledex.zjjk.TestEnv;
import com.talledex.zjjk.utils.ActionUtil;
import com.wellerel.yhky.company.sport.StepManualDialog;

/** The sport screens opened from the day page and the menu (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class SportScreensTest {

	/** J18: the help page puts the time and star icons in place of the ★; the cartoon plays. */
	@Test
	public void helpPagesShowIconsAndCartoon() {
		TestEnv.init();
		Activity help = Robolectric.buildActivity(SportResultForm.class).setup().get();
		for (int id : new int[] { R.id.text1, R.id.text2 }) {
			Spanned text = (Spanned) ((TextView) help.findViewById(id)).getText();
			ImageSpan[] icons = text.getSpans(0, text.length(), ImageSpan.class);
			assertEquals(1, icons.length);
			assertEquals("★", text.subSequence(text.getSpanStart(icons[0]), text.getSpanEnd(icons[0])).toString());
		}
		Activity cartoon = Robolectric.buildActivity(WalkStarSportForm.class).setup().get();
		AnimationDrawable frames = (AnimationDrawable) cartoon.findViewById(R.id.walk_star_layout).getBackground();
		assertTrue(frames.isRunning());
		assertTrue(frames.getNumberOfFrames() > 1);
	}

	/** J33: the minutes come back with RESULT_OK; empty and 120 or more are refused with the code's message. */
	@Test
	public void stepManualDialogReturnsMinutes() {
		TestEnv.init();
		StepManualDialog dialog = Robolectric.buildActivity(StepManualDialog.class).setup().get();
		EditText time = (EditText) dialog.findViewById(R.id.time);
		assertEquals("40", time.getText().toString());
		time.setText("");
		dialog.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入时间!", ShadowToast.getTextOfLatestToast());
		time.setText("120");
		dialog.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("建议您运动时间不超过两小时！", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());
		time.setText("119");
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals("119", shadowOf(dialog).getResultIntent().getStringExtra("time"));
	}

	/** J14's screen: opening starts manual monitoring (156); sliding the star across stops it (157) and returns RESULT_OK. */
	@Test
	public void lockScreenUnlocksBySliding() {
		TestEnv.init();
		LockScreenForm lock = Robolectric.buildActivity(LockScreenForm.class).setup().get();
		assertEquals(ActionUtil.getAction(ActionUtil.ACTION_MANUAL_START), lastBroadcast());
		View slider = lock.findViewById(R.id.slider);
		float density = lock.getResources().getDisplayMetrics().density;
		float x = 30 * density, y = 30 * density;
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x + 60 * density, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + 60 * density, y, 0));
		assertFalse("a short slow slide springs back", lock.isFinishing());
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_DOWN, x, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_MOVE, x + 200 * density, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x + 200 * density, y, 0));
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		assertEquals(ActionUtil.getAction(ActionUtil.ACTION_STOP_MONITOR), lastBroadcast());
	}

	private static String lastBroadcast() {
		java.util.List<Intent> sent = shadowOf(TestEnv.init()).getBroadcastIntents();
		return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
	}
}
