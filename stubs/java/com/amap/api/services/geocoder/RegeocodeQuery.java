// Stand-in for AMap search SDK's RegeocodeQuery (reverse geocoding request); see GeocodeSearch.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint mPoint;

	/** radius 和 latLonType 无用：android.location.Geocoder 只按坐标查 */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		mPoint = point;
	}

	public LatLonPoint getPoint() {
		return mPoint;
	}
}
