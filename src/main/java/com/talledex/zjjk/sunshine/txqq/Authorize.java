/*
 * Web-based weibo authorization screen. A WebView opens the authorize page asking for a token-type
 * response. When the page redirects to REDIRECT_URI, the redirect is intercepted, the token values
 * are read from the URL fragment and saved under the keys shared with TenXun_Auth, and the screen
 * closes whether or not a token was found.
 */
package com.talledex.zjjk.sunshine.txqq;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.talledex.zjjk.utils.AppUtil;

/**
 * 腾讯微博网页授权（没有安装腾讯微博客户端时由 TenXun_Auth 打开）：加载授权页，跳转到回调地址时
 * 从地址的 # 部分取出 access_token 等保存（与 TenXun_Auth 授权成功时同名），然后关闭。
 * TenXun_Auth 等到 ACCESS_TOKEN 出现后分享图片。
 */
public class Authorize extends Activity {
	/** 授权回调地址（占位，需与开放平台登记的一致） */
	static final String REDIRECT_URI = "http://callback.example/tqq";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Catches every navigation so the redirect is handled in the app instead of being loaded.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the redirect. Other URLs return
				// false and load normally.
				if (url.startsWith(REDIRECT_URI)) {
					saveToken(url);
					finish();
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		String appKey = Util.getConfig().getProperty("APP_KEY");
		// A token-type response sends the token back in the URL fragment after '#' rather than in
		// the query, which is why saveToken reads the fragment.
		webView.loadUrl("https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=" + appKey
				+ "&response_type=token&redirect_uri=" + Uri.encode(REDIRECT_URI));
	}

	/** 回调地址形如 REDIRECT_URI#access_token=..&expires_in=..&openid=.. */
	private void saveToken(String url) {
		// Rebuilds the fragment as a query string so getQueryParameter can parse it:
		// "#access_token=abc&openid=xyz" becomes "?access_token=abc&openid=xyz".
		Uri params = Uri.parse(REDIRECT_URI + "?" + Uri.parse(url).getEncodedFragment());
		String token = params.getQueryParameter("access_token");
		// No token means nothing is saved and the earlier values stay.
		if (token == null || token.equals("")) {
			AppUtil.toast("授权失败");
			return;
		}
		Util.saveSharePersistent(getApplicationContext(), "ACCESS_TOKEN", token);
		Util.saveSharePersistent(getApplicationContext(), "EXPIRES_IN", params.getQueryParameter("expires_in"));
		Util.saveSharePersistent(getApplicationContext(), "OPEN_ID", params.getQueryParameter("openid"));
		// A token-type grant returns no refresh token, so it is stored empty.
		Util.saveSharePersistent(getApplicationContext(), "REFRESH_TOKEN", "");
		Util.saveSharePersistent(getApplicationContext(), "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
		// Seconds since the epoch, to pair with expires_in, which is also in seconds.
		Util.saveSharePersistent(getApplicationContext(), "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));
		AppUtil.toast("授权成功");
	}
}
