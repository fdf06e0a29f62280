// Stand-in for the Tencent location SDK's TencentLocationManager: hands on to Android's own LocationManager
// (the newest last known fix at once, then every update of the enabled providers) and names the place with
// android.location.Geocoder in Chinese; without a geocoder or an address the nation is "".
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TencentLocationManager {
	private static final String TAG = "TencentLocationManager";
	/** Reported when no fix can be had (no provider on, no permission); LocationSvc then uses the network's country. */
	private static final int ERROR_NO_FIX = 1;

	private static TencentLocationManager sInstance;

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<TencentLocationListener, LocationListener> mListeners =
			new HashMap<TencentLocationListener, LocationListener>();

	private TencentLocationManager(Context context) {
		mContext = context.getApplicationContext();
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new TencentLocationManager(context);
		}
		return sInstance;
	}

	/**
	 * Answers on the main thread; returns 0 (the request was taken). A listener already registered is
	 * replaced.
	 */
	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		// The request, with its interval, is ignored in this stub, which takes every update of
		// each enabled provider; the SDK follows the request's interval.
		removeUpdates(listener);
		List<String> providers = mLocationManager.getProviders(true);
		if (providers.isEmpty()) {
			postNoFix(listener, "no location provider is on");
			return 0;
		}
		LocationListener androidListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(toTencentLocation(location), TencentLocation.ERROR_OK, "OK");
			}

			// Abstract before Android 10, so it is written out; providers give no status worth passing on.
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onStatusUpdate(provider, 1, "enabled");
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onStatusUpdate(provider, 0, "disabled");
			}
		};
		try {
			Location last = null;
			for (String provider : providers) {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			for (String provider : providers) {
				mLocationManager.requestLocationUpdates(provider, 0, 0, androidListener, Looper.getMainLooper());
			}
			mListeners.put(listener, androidListener);
			if (last != null) {
				final Location fix = last;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onLocationChanged(toTencentLocation(fix), TencentLocation.ERROR_OK, "OK");
					}
				});
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
			postNoFix(listener, "no location permission");
		}
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		LocationListener androidListener = mListeners.remove(listener);
		if (androidListener != null) {
			mLocationManager.removeUpdates(androidListener);
		}
	}

	private void postNoFix(final TencentLocationListener listener, final String reason) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(null, ERROR_NO_FIX, reason);
			}
		});
	}

	private TencentLocation toTencentLocation(Location location) {
		String nation = "";
		String province = "";
		String city = "";
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(mContext, Locale.SIMPLIFIED_CHINESE)
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					nation = address.getCountryName();
					province = address.getAdminArea();
					city = address.getLocality();
				}
			} catch (IOException e) {
				Log.w(TAG, "geocoder failed", e);
			}
		}
		return new TencentLocation(location.getLatitude(), location.getLongitude(), nation, province, city);
	}
}
