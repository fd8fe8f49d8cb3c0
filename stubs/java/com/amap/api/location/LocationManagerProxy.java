// Stand-in for AMap's old location SDK entry point (com.amap.api.location.LocationManagerProxy, not served in
// this API): hands each request on to android.location.LocationManager and each fix back as an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	/** AMap 的网络定位 */
	private static final String AMAP_NETWORK = "lbs";
	private static LocationManagerProxy sInstance;

	private final LocationManager mLocationManager;
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null)
			sInstance = new LocationManagerProxy(context);
		return sInstance;
	}

	/** 定位结果在主线程回调 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		// The stub serves AMap's "lbs" network provider from the platform network provider, while
		// AMap positions such requests itself.
		String p = AMAP_NETWORK.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		try {
			mLocationManager.requestLocationUpdates(p, minTime, minDistance, l, Looper.getMainLooper());
			mListeners.put(listener, l);
		} catch (RuntimeException e) {
			// 没有定位权限或没有该定位方式：不会有定位结果
			Log.w("LocationManagerProxy", "requestLocationUpdates " + p, e);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener l = mListeners.remove(listener);
		if (l != null)
			mLocationManager.removeUpdates(l);
	}

	public void destory() {
		for (LocationListener l : mListeners.values())
			mLocationManager.removeUpdates(l);
		mListeners.clear();
		synchronized (LocationManagerProxy.class) {
			if (sInstance == this)
				sInstance = null;
		}
	}
}
