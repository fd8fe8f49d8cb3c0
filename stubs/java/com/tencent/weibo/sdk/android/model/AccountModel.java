// Stand-in for the Tencent Weibo SDK's AccountModel (not served; the service is closed): the signed-in account.
package com.tencent.weibo.sdk.android.model;

public class AccountModel {
	private final String mAccessToken;

	public AccountModel(String accessToken) {
		mAccessToken = accessToken;
	}

	public String getAccessToken() {
		return mAccessToken;
	}
}
