// Stand-in for AMap search SDK's GeocodeSearch (the served search jars report success as 1000, not the 0 the app
// expects): reverse geocoding handed on to android.location.Geocoder, answered on the main thread with
// code 0 and the address found, or code 1 and no address when the geocoder has none.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	/** 地理编码器没有给出地址 */
	private static final int NO_ADDRESS = 1;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Geocoder mGeocoder;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener mListener;

	public GeocodeSearch(Context context) {
		mGeocoder = new Geocoder(context.getApplicationContext());
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread() {
			public void run() {
				Address address = null;
				try {
					// With no platform geocoder present this stub finds no address and answers
					// code 1, while AMap's search asks its own web service and does not depend on
					// the platform geocoder.
					if (Geocoder.isPresent()) {
						List<Address> list = mGeocoder.getFromLocation(
								query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
						if (list != null && !list.isEmpty())
							address = list.get(0);
					}
				} catch (IOException e) {
					// 网络或服务不可用：当作没有地址
				}
				final RegeocodeResult result = new RegeocodeResult(query,
						address == null ? null : new RegeocodeAddress(address));
				final int rCode = address == null ? NO_ADDRESS : 0;
				mHandler.post(new Runnable() {
					public void run() {
						if (mListener != null)
							mListener.onRegeocodeSearched(result, rCode);
					}
				});
			}
		}.start();
	}
}
