/*
 * Hosts the step service's Android side: bound clients reach it through StepBinder, and it
 * supplies the ongoing notification that opens MainForm. It also runs short network-location
 * sessions. startLocation requests fixes and schedules run, which calls stopLocation, after 60
 * seconds. A successful fix writes the inherited sTime and steps values with its coordinates
 * through SensorDAO, then schedules the stop one second later. stopLocation releases the proxy and
 * zeroes sTime and steps.
 */
package com.talledex.zjjk.svc;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.calculator.model.MyMapLocation;
import com.talledex.zjjk.cmd.impl.Cmd33;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.sunshine.MainForm;
import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppUtil;

import java.util.Date;

public class SensorServiceForSunshine  extends BaseSensorService {

    private final IBinder mBinder = new StepBinder();
    
    @Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
    public class StepBinder extends Binder {
        public SensorServiceForSunshine getService() {
            return SensorServiceForSunshine.this;
        }
    }

	@Override
	public Notification getNotification() {
		// Any failure while building returns null instead of throwing.
		Notification notification = null;
		try {
			Intent notificationIntent = new Intent(AppUtil.ctx, MainForm.class);
			ActionUtil.addAutoStartupTag(notificationIntent);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent for this request, so the
			// extras added by addAutoStartupTag are current.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					AppUtil.ctx, 0, notificationIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			notification = new Notification();
			notification.icon = R.drawable.n_icon_m_sportstar;
			// Ongoing and not clearable, so the user cannot swipe it away.
			notification.flags = Notification.FLAG_ONGOING_EVENT
					|Notification.FLAG_NO_CLEAR;
			notification.setLatestEventInfo(AppUtil.ctx, ProductInfo.getAppName(),
					"", pendingIntent);			

		} catch (Exception e) {
			e.printStackTrace();
			notification = null;
		}
		return notification;
	}
	
	public static void startSensorService(final Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, SensorServiceForSunshine.class);
		ctx.startService(intent);
	}
	
	@Override
	public void excuteCmd33() {
		Cmd33.execute(null);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A nonzero error code means no valid fix, so nothing is stored and the session keeps
		// running.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// 获取位置信息
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			MyMapLocation mapLocation = new MyMapLocation();
			mapLocation.latitude = geoLat;
			mapLocation.longitude = geoLng;
			// sTime is written once with the first good fix, then zeroed so later fixes in the
			// session skip it.
			if(sTime>0)
			{
				SensorDAO.getInstance().updateSensorData(AppUtil.formatDate2(new Date()), String.valueOf(sTime),
						String.valueOf(geoLat), String.valueOf(geoLng));
				sTime = 0;
			}

			if (steps > 0) {
				SensorDAO.getInstance().updateSportShowLocation(mapLocation,
						AppUtil.formatDate2(new Date()), steps + "");
					} 
			setLocation(mapLocation);
			Log.i("经度", geoLng + "");
			Log.i("纬度", geoLat + "");

			// A good fix ends the session: run stops location one second later.
			handler.postDelayed(this, 1000);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	private LocationManagerProxy mLocationManagerProxy;

	@Override
	public void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		// Nulling the proxy lets the next startLocation open a new session.
		mLocationManagerProxy = null;
		sTime = 0;
		steps = 0;
	}

	@Override
	public void startLocation() {
		// 初始化定位，只采用网络定位
		if(mLocationManagerProxy==null)
		{
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			// Network provider, at most one update per 20 seconds or 10 metres.
			mLocationManagerProxy.requestLocationUpdates(
					"lbs", 20*1000, 10, this);
			// 上次定位留下的停止任务不再作用于本次
			handler.removeCallbacks(this);
			handler.postDelayed(this, 60000);
		}
	}

	@Override
	public void run() {
		stopLocation();
	}

}
