/*
 * Offers two asynchronous lookups built on the platform location services: a one-shot position fix
 * with a timeout fallback, and a reverse geocode that turns coordinates into an address line plus
 * nearby place names wrapped as PoiInfo. Results reach the caller through the two listener
 * interfaces; onLocating and the early failures run on the caller's thread, later results through
 * the main looper.
 */
package com.norvolor.qinqingbao.utils.baidumap;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.norvolor.qinqingbao.application.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位与周边地点：定位用系统的 LocationManager，地址和周边地点名用系统的 Geocoder。
 * 回调都在主线程。
 */
public class BaiduMapUtilByRacer {

	/** 反查时最多取的地点数 */
	private static final int MAX_POI = 10;

	/**
	 * Built on first use by getGeocoder under the class lock, so the worker threads of concurrent
	 * lookups share one instance.
	 */
	private static Geocoder geocoder;

	public interface LocateListener {
		void onLocateSucceed(LocationBean locationBean);

		void onLocateFiled();

		void onLocating();
	}

	public interface GeoCodePoiListener {
		void onGetSucceed(LocationBean locationBean, List<PoiInfo> poiList);

		void onGetFailed();
	}

	/**
	 * 定位一次：先回调 onLocating，然后等最多 time 毫秒取一个新的位置；等不到就用最近一次已知的位置，
	 * 也没有时（或没有可用的定位方式、没有定位权限）回调 onLocateFiled。
	 */
	public static void locateByBaiduMap(Context context, int time, final LocateListener listener) {
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		listener.onLocating();
		final String provider = locationManager.getBestProvider(new Criteria(), true);
		if (provider == null) {
			listener.onLocateFiled();
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		// One-element array so the location listener and the timeout Runnable, both on the main
		// looper, share one flag; whichever runs first wins and the other does nothing, so the
		// caller gets exactly one result callback.
		final boolean[] done = { false };
		final LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (!done[0]) {
					done[0] = true;
					locationManager.removeUpdates(this);
					listener.onLocateSucceed(toBean(location));
				}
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
		};
		try {
			// minTime is the timeout and minDistance 0; updates arrive on the main looper, the
			// same thread as the timeout, so done needs no locking.
			locationManager.requestLocationUpdates(provider, time, 0, locationListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			e.printStackTrace();
			listener.onLocateFiled();
			return;
		}
		// If no fix came within time, for example 2000 ms, updates stop and the last known
		// location of the same provider is used instead.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (done[0]) {
					return;
				}
				done[0] = true;
				locationManager.removeUpdates(locationListener);
				Location last = null;
				try {
					last = locationManager.getLastKnownLocation(provider);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				if (last != null) {
					listener.onLocateSucceed(toBean(last));
				} else {
					listener.onLocateFiled();
				}
			}
		}, time);
	}

	private static LocationBean toBean(Location location) {
		LocationBean bean = new LocationBean();
		bean.latitude = location.getLatitude();
		bean.longitude = location.getLongitude();
		return bean;
	}

	/**
	 * 由经纬度反查地址和周边地点（在后台线程查询）。成功时回调 onGetSucceed：LocationBean 带上地址文字，
	 * 地点列表没有结果时为 null；查询出错或系统没有地址反查服务时回调 onGetFailed。
	 */
	public static void getPoisByGeoCode(final double latitude, final double longitude, final GeoCodePoiListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		if (!Geocoder.isPresent()) {
			listener.onGetFailed();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				List<Address> addresses;
				try {
					// Runs on the worker thread because getFromLocation blocks; it throws
					// IOException when the service fails and IllegalArgumentException for
					// out-of-range latitude or longitude.
					addresses = getGeocoder().getFromLocation(latitude, longitude, MAX_POI);
				} catch (IOException e) {
					e.printStackTrace();
					addresses = null;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					addresses = null;
				}
				if (addresses == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onGetFailed();
						}
					});
					return;
				}
				final LocationBean bean = new LocationBean();
				bean.latitude = latitude;
				bean.longitude = longitude;
				List<PoiInfo> pois = null;
				// The first address that has a line supplies bean.address; each address adds one
				// PoiInfo named by its feature name, or by its address line when that is null, and
				// is skipped when both are missing, so an empty result leaves pois null.
				for (Address address : addresses) {
					if (bean.address == null) {
						bean.address = addressText(address);
					}
					String name = address.getFeatureName() != null ? address.getFeatureName() : addressText(address);
					if (name != null) {
						if (pois == null) {
							pois = new ArrayList<PoiInfo>();
						}
						PoiInfo poi = new PoiInfo();
						poi.name = name;
						pois.add(poi);
					}
				}
				final List<PoiInfo> poiList = pois;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetSucceed(bean, poiList);
					}
				});
			}
		}.start();
	}

	private static synchronized Geocoder getGeocoder() {
		if (geocoder == null) {
			geocoder = new Geocoder(MyApplication.getApplication());
		}
		return geocoder;
	}

	/** 地址的整行文字（第一行即完整地址），没有时为 null */
	private static String addressText(Address address) {
		if (address.getMaxAddressLineIndex() < 0) {
			return null;
		}
		return address.getAddressLine(0);
	}
}
