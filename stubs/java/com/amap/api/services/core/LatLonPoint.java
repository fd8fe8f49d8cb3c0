// Stand-in for AMap search SDK's LatLonPoint (the served search jars report success as 1000, not the 0 the app
// expects): a latitude/longitude pair.
package com.amap.api.services.core;

public class LatLonPoint {
	private final double mLatitude;
	private final double mLongitude;

	public LatLonPoint(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
