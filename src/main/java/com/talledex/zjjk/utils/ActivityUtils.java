/*
 * Screen-size and dp-to-pixel helpers read from a Context's display metrics, plus a loading-dialog
 * factory.
 */
package com.talledex.zjjk.utils;

import android.content.Context;

import com.talledex.zjjk.MyDialog;

public class ActivityUtils {

	/** 加载中对话框, 由调用者show() */
	public static MyDialog showRefreshDialog(Context ctx) {
		return new MyDialog(ctx);
	}

	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dipTopx(Context ctx, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5
		// instead of 4.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
}
