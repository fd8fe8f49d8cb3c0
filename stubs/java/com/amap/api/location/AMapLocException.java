// Stand-in for the error AMap's old location SDK attaches to each fix (not served in this API).
package com.amap.api.location;

public class AMapLocException extends Exception {
	private final int mErrorCode;

	public AMapLocException(int errorCode) {
		super("AMap location error " + errorCode);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
