/*
 * Tracks the device's position for callers that bind to this service. On creation it asks the
 * location system service for the best enabled fine-accuracy provider and registers a listener
 * that writes each new fix into the latitude and longitude fields. Bound clients read those fields
 * through the binder as one "latitude#longitude" string. The registration is removed when the
 * service is destroyed.
 */
package com.norvolor.qinqingbao.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

public class LocationService extends Service {
	//获取纬度
	private double latitude;
	//获取经度
	private double longitude;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, but all of them read the same fields of this service
		// instance.
		return new MyBinder();
	}
	
	public class MyBinder extends Binder{
		public String callGetLocation(){
			return getLocation();
		}
	}
	
	private LocationManager lm;
	private MyListener listener;
	
	//获取经度和纬度，并将其转化为字符串类型返回
	public String getLocation(){
		// Before the first fix both fields are still 0.0, so the result is "0.0#0.0"; a fix at
		// 39.9, 116.4 gives "39.9#116.4".
		String location = String.valueOf(latitude) + "#" + String.valueOf(longitude);
		return location;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		listener = new MyListener();
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_FINE);
		// Passing true limits the choice to enabled providers; with none enabled this is null, no
		// updates are requested and the fields stay at 0.0.
		String provider = lm.getBestProvider(c, true);
		if (provider != null) {
			// A minimum time and distance of 0 deliver every update the provider reports.
			lm.requestLocationUpdates(provider, 0, 0, listener);
		}
	}
	
	public class MyListener implements LocationListener{
		
		//当位置更新后获取经度和纬度
		public void onLocationChanged(Location location) {
			//获取纬度
			latitude = location.getLatitude();
			//获取经度
			longitude =location.getLongitude();
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onProviderDisabled(String provider) {}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		 // Unregistering stops callbacks from writing the fields after the service is gone.
		 lm.removeUpdates(listener);
		 listener = null;
	}
}
