// Stand-in for the Tencent Weibo SDK's HttpCallback (not served; the service is closed).
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object object);
}
