/*
 * Requests location updates on a dedicated handler thread and passes each fix to one OnMyLocation
 * callback. It also turns coordinates into a space-joined address string. Manager, listener,
 * callback and thread are static, so every instance shares them: the first loadGps builds and
 * registers them, later calls reuse them, and onStop tears them all down so the next loadGps
 * starts again. Updates are registered only when both fine and coarse location permissions are
 * granted.
 */
package com.calledor.module;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/*
 * Class		: LocationFT
 * 
 * Content		: 위치 정보 조회
 */
public class LocationFT {

	private Context mContext;

	/**
	 * Static fields mean a second LocationFT does not register a second listener; it shares the
	 * first one's updates and callback.
	 */
	private static LocationManager mLocationManager;
	public static LocationListener mLocationListener;
	private static OnMyLocation mLocation;
	private static HandlerThread mHandlerThread;

	public interface OnMyLocation {
		void myLocation(Location location);
	}
	public LocationFT(Context context) {
		mContext = context;
		loadGps();
	}

	/**
	 * Does the setup only while no listener exists. If a permission is missing, the listener is
	 * still created but not registered, and later calls skip registration until onStop clears it.
	 */
	public void loadGps() {

		if(mLocationManager == null) {
			mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		}
		if(mLocationListener == null) {

			// Define a listener that responds to location updates
			mLocationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					if(mLocation != null) {
						mLocation.myLocation(location);
					}
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			// Register the listener with the Location Manager to receive location updates
			mHandlerThread = new HandlerThread("My Handler Thread");
			// The listener runs on this thread's looper, so the OnMyLocation callback runs off the
			// caller's thread.
			mHandlerThread.start();
			Looper l = mHandlerThread.getLooper();
			
			if((ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				// Asks for updates at least 1000 ms and 1000 m apart, from a provider chosen by
				// the coarse-accuracy criteria.
				mLocationManager.requestLocationUpdates(1000, 1000, criteria, mLocationListener, l);
			}
		}
	}

	/**
	 * After removing updates and quitting the thread, clears all shared statics, including the
	 * callback, so setLocation must be called again after the next loadGps.
	 */
	public void onStop(){
		if(mLocationManager != null && mLocationListener != null) {
			if((ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				mLocationManager.removeUpdates(mLocationListener);
			}
			mHandlerThread.quitSafely();
			mLocationListener = null;
			mLocationManager = null;
			mLocation = null;
		}
	}

	/**
	 * Replaces the one callback shared by all instances; passing null stops delivery while updates
	 * keep arriving.
	 */
	public void setLocation(OnMyLocation OnMyLocation) {
		mLocation = OnMyLocation;
	}
	
	// Reverse-geocodes the coordinates; returns "" on failure
	public String getLatLngToAddr(Context context, double lat, double lng) {

		// Locale.KOREA asks for address parts in Korean; at most two results are requested below.
		Geocoder mGeocoder = new Geocoder(context, Locale.KOREA);

		String addr = "";
		try {
			List<Address> list = mGeocoder.getFromLocation(lat, lng, 2);
			addr = getAddress(list);
		} catch (IOException e) {
			Log.e("HSJ", "getLatLngToAddr IOException : " + e.toString());
		}

		return addr;
	}
	
	// Uses the first address with at least three filled components, otherwise the first one
	public String getAddress(List<Address> list) {
		String addr = "";
		if (list == null || list.size() == 0) {
			return addr;
		}
		
		int addressIndex = 0;
		
		// Example: if the first result has only admin area and locality (count 2) and the second
		// has admin area, sub-admin area and locality (count 3), index 1 is used; if none reaches
		// 3, index 0 stays.
		for (int a = 0; a < list.size(); a++) {
			Address address = list.get(a);
			
			int count = 0;
			if (!TextUtils.isEmpty(address.getAdminArea()))
				count++;
			if (!TextUtils.isEmpty(address.getSubAdminArea()))
				count++;
			if (!TextUtils.isEmpty(address.getLocality()))
				count++;
			if (!TextUtils.isEmpty(address.getThoroughfare()))
				count++;
			
			if (count >= 3) {
				addressIndex = a;
				break;
			}
		}
		
		Address address = list.get(addressIndex);
		// Empty parts are skipped, and each kept part gets a trailing space that trim removes; for
		// example, parts A, empty, B, C give "A B C".
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(address.getAdminArea())) {
			sb.append(address.getAdminArea());
			sb.append(" ");
		}
		if (!TextUtils.isEmpty(address.getSubAdminArea())) {
			sb.append(address.getSubAdminArea());
			sb.append(" ");
		}
		if (!TextUtils.isEmpty(address.getLocality())) {
			sb.append(address.getLocality());
			sb.append(" ");
		}
		if (!TextUtils.isEmpty(address.getThoroughfare())) {
			sb.append(address.getThoroughfare());
			sb.append(" ");
		}
		
		if (!TextUtils.isEmpty(sb.toString())) {
			addr = sb.toString().trim();
		} 
		
		return addr;
	}
	
}
