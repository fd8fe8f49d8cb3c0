/*
 * Authorizes the app through the Weibo SSO helper and then opens AddActivity to share a picture.
 * auth() keeps the picture path and registers a listener. On success the listener writes the token
 * fields to shared storage. If the client is missing or its version does not match, the listener
 * opens the Authorize screen and starts a background thread. That thread polls storage for
 * ACCESS_TOKEN and then signals the handler, which calls SharePic with the kept path.
 */
package com.talledex.zjjk.sunshine.txqq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.talledex.zjjk.utils.AppUtil;

public class TenXun_Auth {

	private Context context;
	private String path;
	/** 登录成功立即加 要保证只运行一次 */
	private static int INDEX;

	/**
	 * Created without a Looper, this handler runs on the thread that built the object, so the
	 * polling thread's signal starts the share activity there, using the path field set by auth().
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SharePic(path);
		}
	};

	public TenXun_Auth(Context context) {
		this.context = context;
		INDEX = 1;
	}

	public void SharePic(String path) {
		Intent i = new Intent(context, AddActivity.class);
		Bundle bundle = new Bundle();
		// With a null path nothing starts; the text content is always sent empty and the path
		// travels as pic_url.
		if (path != null) {
			bundle.putString("content", "");
			bundle.putString("pic_url", path);
			i.putExtras(bundle);
			context.startActivity(i);
		}
	}

	/**
	 * 腾讯微博授权
	 * 
	 * @param appid
	 *            申请应用时分配的AppKey.
	 * @param app_secket
	 *            申请应用时分配的AppSecret.
	 * @param path
	 *            授权后分享的图片路径
	 */
	public void auth(long appid, String app_secket, String path) {
		this.path = path;
		final Context mContext = context.getApplicationContext();

		AuthHelper.register(context, appid, app_secket, new OnAuthListener() {
			@Override
			public void onWeiBoNotInstalled() {
				AuthHelper.unregister(context);
				// Without a usable client, authorization moves to the Authorize activity, and
				// threadStart waits for that flow to store a token.
				final Intent i = new Intent(context, Authorize.class);
				context.startActivity(i);
				threadStart();
			}

			@Override
			public void onWeiboVersionMisMatch() {
				AuthHelper.unregister(context);
				final Intent i = new Intent(context, Authorize.class);
				context.startActivity(i);
				threadStart();
			}

			@Override
			public void onAuthFail(int result, String err) {
				AppUtil.toast("result : " + result + "授权失败");
				AuthHelper.unregister(context);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				AppUtil.toast("授权成功");
				Util.saveSharePersistent(mContext, "ACCESS_TOKEN",
						token.accessToken);
				Util.saveSharePersistent(mContext, "EXPIRES_IN",
						String.valueOf(token.expiresIn));
				Util.saveSharePersistent(mContext, "OPEN_ID", token.openID);
				// REFRESH_TOKEN is stored empty, CLIENT_ID comes from the APP_KEY config property
				// rather than the appid argument, and AUTHORIZETIME is in epoch seconds.
				Util.saveSharePersistent(mContext, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(mContext, "CLIENT_ID", Util
						.getConfig().getProperty("APP_KEY"));
				Util.saveSharePersistent(mContext, "AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000l));
				AuthHelper.unregister(context);
			}
		});
		// Called only after register() has installed the listener; every callback above
		// unregisters again.
		AuthHelper.auth(context, "");
	}

	/**
	 * 授权成功立即加
	 */
	private void threadStart() {
		// INDEX is static and is reset to 1 by every constructor, so at most one poller starts
		// until another instance is built.
		if (INDEX == 1) {
			new Thread() {
				boolean waiting = true;

				public void run() {
					// Reads storage again with no delay until ACCESS_TOKEN is non-null and
					// non-empty, then sends one message and leaves the loop.
					while (waiting) {
						String ACCESS_TOKEN = Util.getSharePersistent(
								context.getApplicationContext(), "ACCESS_TOKEN");
						if (ACCESS_TOKEN != null && !"".equals(ACCESS_TOKEN)) {
							handler.sendEmptyMessage(0);
							waiting = false;
						}
					}
					super.run();
				}

			}.start();
			INDEX = 0;
		}
	}

}
