// Stand-in for the WeChat SDK's WXAPIFactory (old package com.tencent.mm.sdk, not served): a plain stand-in for
// a sign-in and share service whose app is not installed here. Nothing is registered or sent. handleIntent
// hands the handler an answer that a test put into the Intent as extras:
//   "wx_resp_errcode" (int, required), "wx_resp_transaction" (String), "wx_resp_code" (String; when present
//   the answer is a SendAuth.Resp with that code, else a plain BaseResp).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new NotInstalledApi();
	}

	private static class NotInstalledApi implements IWXAPI {
		public boolean registerApp(String appId) {
			return false;
		}

		public boolean isWXAppInstalled() {
			return false;
		}

		public boolean sendReq(BaseReq req) {
			return false;
		}

		/**
		 * Only an answer that a test put into the Intent ever reaches the handler, and always
		 * through onResp. The SDK would also pass requests coming from WeChat to onReq.
		 */
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra("wx_resp_errcode"))
				return false;
			BaseResp resp;
			if (intent.hasExtra("wx_resp_code")) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra("wx_resp_code");
				resp = auth;
			} else {
				resp = new BaseResp();
			}
			resp.errCode = intent.getIntExtra("wx_resp_errcode", 0);
			resp.transaction = intent.getStringExtra("wx_resp_transaction");
			handler.onResp(resp);
			return true;
		}
	}
}
