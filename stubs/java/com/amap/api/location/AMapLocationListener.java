// Stand-in for AMap's old location SDK listener (com.amap.api.location, not served in this API): a platform
// LocationListener that also takes the AMapLocation fixes LocationManagerProxy hands on.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
