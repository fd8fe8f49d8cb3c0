// Stand-in for AMap's old location SDK fix (com.amap.api.location, not served in this API): a platform
// Location with the error that AMap reports beside it (0 = a good fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final AMapLocException mException;

	public AMapLocation(Location location) {
		super(location);
		// Every fix carries error code 0 in this stub, so none reads as failed; AMap's own fixes
		// carry the error the SDK met.
		mException = new AMapLocException(0);
	}

	public AMapLocException getAMapException() {
		return mException;
	}
}
