// Stand-in for the Tencent Weibo SDK's sign-in listener (not served; the service is closed); see AuthHelper.
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
	void onWeiBoNotInstalled();

	void onWeiboVersionMisMatch();

	void onAuthFail(int result, String err);

	void onAuthPassed(String name, WeiboToken token);
}
