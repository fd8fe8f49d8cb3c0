/*
 * Passes each new location to every observer; setChanged must run first, or notifyObservers sends
 * nothing.
 */
package com.talledex.zjjk.svc;

import android.util.Log;

import com.talledex.zjjk.calculator.model.MyMapLocation;

import java.util.Observable;

class MapObservable extends Observable	{
	
	private MyMapLocation mapLocation=null;
	public void setLocation(MyMapLocation location) {
		this.mapLocation=location;
		setChanged();
		Log.i("定位监听注册数", countObservers()+"");
		notifyObservers(mapLocation);
	}
}
