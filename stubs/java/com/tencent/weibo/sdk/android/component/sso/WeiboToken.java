// Stand-in for the Tencent Weibo SDK's sign-in token (not served; the service is closed).
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String accessToken;
	public long expiresIn;
	public String openID;
}
