/*
 * Moves an ActionReceiver callback onto the main thread while holding the callback and context
 * only weakly, so a queued post never keeps a screen alive.
 */
package com.talledex.zjjk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talledex.zjjk.utils.ActionReceiver;

import java.lang.ref.WeakReference;

/**
 * 把ActionReceiver收到的消息转到UI线程处理; 界面或上下文已被回收时丢弃.
 */
public class UIHandler {

	public static void dispatchAction(final WeakReference<ActionReceiver.Callback> callback,
			final WeakReference<Context> ctx, final Intent intent, final int actionId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Both references are read inside run, after the hop to the main thread, because
				// either may be collected while the post waits; the action is then dropped
				// silently.
				ActionReceiver.Callback cb = callback.get();
				Context context = ctx.get();
				if (cb != null && context != null) {
					cb.dispatchAction(context, intent, actionId);
				}
			}
		});
	}
}
