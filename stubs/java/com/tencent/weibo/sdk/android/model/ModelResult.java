// Stand-in for the Tencent Weibo SDK's ModelResult (not served; the service is closed): the answer to a post.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
	private final boolean mSuccess;
	private final String mErrorMessage;

	public ModelResult(boolean success, String errorMessage) {
		mSuccess = success;
		mErrorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	/** 授权过期；本替身不发过期的授权 */
	public boolean isExpires() {
		return false;
	}

	public String getError_message() {
		return mErrorMessage;
	}
}
