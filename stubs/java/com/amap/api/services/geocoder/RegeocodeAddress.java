// Stand-in for AMap search SDK's RegeocodeAddress, filled from an android.location.Address; see GeocodeSearch.
package com.amap.api.services.geocoder;

import android.location.Address;

/**
 * Filled from the platform geocoder's Address, not AMap's service; getters read its fields.
 */
public class RegeocodeAddress {
	private final Address mAddress;

	public RegeocodeAddress(Address address) {
		mAddress = address;
	}

	/** 地址各行连起来 */
	public String getFormatAddress() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= mAddress.getMaxAddressLineIndex(); i++)
			sb.append(mAddress.getAddressLine(i));
		return sb.toString();
	}

	public String getProvince() {
		return mAddress.getAdminArea();
	}

	public String getCity() {
		return mAddress.getLocality();
	}

	public String getDistrict() {
		return mAddress.getSubLocality();
	}

	/** 街道 */
	public String getTownship() {
		return mAddress.getThoroughfare();
	}

	public String getNeighborhood() {
		return mAddress.getFeatureName();
	}
}
