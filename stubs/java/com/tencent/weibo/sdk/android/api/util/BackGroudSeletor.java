// Stand-in for the Tencent Weibo SDK's BackGroudSeletor (not served; the service is closed). The SDK's own
// images are not here: each is a plain colour placeholder, a dark bar or page and a button lighter than its
// pressed state.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class BackGroudSeletor {

	/** 屏幕尺寸 "宽x高" 用来挑图片；占位色不分尺寸，所以不用 */
	public static void setPix(String pix) {
	}

	public static Drawable getdrawble(String name, Context context) {
		return new ColorDrawable(0xFF2B5C8A);
	}

	/** names[0] 常态，names[1] 按下 */
	public static Drawable createBgByImageIds(String[] names, Context context) {
		// Both states use fixed colours whatever names holds, where the SDK loads the named
		// images.
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFF3D6E9E));
		d.addState(new int[0], new ColorDrawable(0xFF8DBDE8));
		return d;
	}
}
