// Stand-in for the Tencent Weibo SDK's single sign-on (not served; the service is closed): a plain stand-in for
// a sign-in service. No Weibo client is installed here, so auth always answers onWeiBoNotInstalled.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {
	private static OnAuthListener sListener;
	private static long sAppId;

	public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
		sAppId = appId;
		sListener = listener;
	}

	public static void unregister(Context context) {
		sListener = null;
	}

	/** 应用注册时给的 AppKey */
	public static long getAppId() {
		return sAppId;
	}

	public static boolean auth(Context context, String extra) {
		if (sListener != null)
			sListener.onWeiBoNotInstalled();
		return false;
	}
}
