// Stand-in for the Tencent location SDK's TencentLocation: one fix of the phone's own location service, with
// the nation, province and city its geocoder gives ("" where it gives none).
package com.tencent.map.geolocation;

public class TencentLocation {
	public static final int ERROR_OK = 0;

	private final double mLatitude;
	private final double mLongitude;
	private final String mNation;
	private final String mProvince;
	private final String mCity;

	TencentLocation(double latitude, double longitude, String nation, String province, String city) {
		mLatitude = latitude;
		mLongitude = longitude;
		mNation = nation;
		mProvince = province;
		mCity = city;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getNation() {
		return mNation;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	@Override
	public String toString() {
		return mLatitude + "," + mLongitude + " " + mNation + " " + mProvince + " " + mCity;
	}
}
