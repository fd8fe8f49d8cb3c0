// Stand-in for the Tencent Weibo SDK's Util (not served; the service is closed): persistent strings kept in
// SharedPreferences, and the SDK configuration.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

import java.util.Properties;

public class Util {
	private static final String PREFS = "weibo_sdk";

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** 没有存过时为 "" */
	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	/** APP_KEY 是最近一次 AuthHelper.register 给的 AppKey */
	public static Properties getConfig() {
		Properties p = new Properties();
		p.setProperty("APP_KEY", String.valueOf(AuthHelper.getAppId()));
		return p;
	}
}
