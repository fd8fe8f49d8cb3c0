// Stand-in for the Tencent Weibo SDK's WeiboAPI (not served; the service is closed): a plain stand-in for a
// share service. Nothing leaves the machine; addPic answers on the main thread, with a failure when the
// account has no token and a success when it has one.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {
	private final AccountModel mAccount;

	public WeiboAPI(AccountModel account) {
		mAccount = account;
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, final HttpCallback callback, Class<?> resultType, int type) {
		// Every argument except the callback is ignored, and only the account's token decides the
		// result. The answer is posted, so it always arrives on a later main-loop turn.
		String token = mAccount.getAccessToken();
		final ModelResult result = token == null || token.length() == 0
				? new ModelResult(false, "未授权") : new ModelResult(true, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
