/*
 * Finds the device's country code and posts it on the default EventBus as a LocationItem, stopping
 * the service after a post. onCreate registers a Tencent location listener. A successful fix in
 * China maps straight to CN, HK, MO or TW from the nation, province and city names. A fix
 * elsewhere sends latitude and longitude to a reverse-geocoding request whose country component
 * supplies the code. Callback code 1 falls back to the network country ISO.
 */
package com.lanrotor.glocalme.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.LocationItem;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位服务
 */
public class LocationSvc extends Service {

	private static final String TAG = "LocationSvc";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Only onCreate registers the listener, so repeated startService calls do not register it
		// again.
		requestTencentLocation();
		Log.d(TAG, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Removing the listener here ends location updates once the service is destroyed.
		removeTencentLocation();
		this.stopSelf();
	}

	/**
	 * 请求腾讯sdk定位
	 */
	private void requestTencentLocation() {
		// 创建定位驱动实例
		TencentLocationManager locationManager = TencentLocationManager.getInstance(getApplicationContext());
		// 创建定位请求
		TencentLocationRequest request = TencentLocationRequest.create();
		// 设置定位level
		request.setRequestLevel(3);
		// 发起定位请求
		int error = locationManager.requestLocationUpdates(request, tLocationListener);
		Log.d(TAG, "TencentLocation request status:" + error);
	}
	
	/**
	 * 取消腾讯sdk定位监听
	 */
	private void removeTencentLocation(){
		TencentLocationManager locationManager = TencentLocationManager.getInstance(getApplicationContext());
		locationManager.removeUpdates(tLocationListener);
	}

	/**
	 * 腾讯sdk定位实现类
	 */
	private TencentLocationListener tLocationListener = new TencentLocationListener() {
		@Override
		public void onStatusUpdate(String arg0, int arg1, String arg2) {
			Log.d(TAG, "onStatusUpdate()---arg0:" + arg0 + ",arg1:" + arg1 + ",arg2:" + arg2);
		}
		@Override
		public void onLocationChanged(TencentLocation loc, int code, String reason) {
			Log.d( TAG, "onLocationChanged()---loc:" + loc + ",error:" + code + ",reason:" + reason);
			if (code == TencentLocation.ERROR_OK) {
				double lat = loc.getLatitude();
				double lng = loc.getLongitude();
				// getChinaCode returns null for any nation other than China, which routes the
				// coordinates to the geocoding fallback.
				String cityCode = getChinaCode(loc);
				if (cityCode != null) {// 判断是国内定位直接用返回值
					EventBus.getDefault().post(new LocationItem(cityCode));
					// stopSelf leads to onDestroy, which removes the listener, so no further fixes
					// are posted.
					LocationSvc.this.stopSelf();
				} else {
					doGetGoogleLocaiton(lat, lng);
				}
			} else if (1 == code ) {//错误
				TelephonyManager telephonyManager = (TelephonyManager)LocationSvc.this.getSystemService(Context.TELEPHONY_SERVICE);
				String networkCode = telephonyManager.getNetworkCountryIso().toUpperCase();
				if(!TextUtils.isEmpty(networkCode)){
					Log.d(TAG, "基站获取="+ networkCode);
					EventBus.getDefault().post(new LocationItem(networkCode));
					LocationSvc.this.stopSelf();
				}
			}
			Log.d(TAG, "tencent location onLocationChanged: code:" + code + ",reason:" + reason);
		}
		// The nation must equal the literal Chinese name or "china" in any case. CN is then
		// refined by the first region name found in the province or city, checked in the order HK,
		// MO, TW.
		private String getChinaCode(TencentLocation loc) {
			String nation = loc.getNation();
			String province = loc.getProvince();
			String city = loc.getCity();
			String cod = null;
			if ((nation != null && "中国".equals(nation))
					|| (nation != null && "china".equals(nation.toLowerCase()))) {
				cod = "CN";
				if ((province != null && province.contains("香港")) || (city != null && city.contains("香港"))) {
					cod = "HK";
				} else if ((province != null && province.contains("澳门")) || (city != null && city.contains("澳门"))) {
					cod = "MO";
				} else if ((province != null && province.contains("台湾")) || (city != null && city.contains("台湾"))) {
					cod = "TW";
				}
			}
			return cod;
		}
	};
	/**
	 * 经纬度获取国家代码
	 */
	private void doGetGoogleLocaiton(double lat, double lng) {
		RequestHelper.getGooglePOI(lat, lng, new HttpClientUtil.BaseTextHttpResponseHandler() {
			@Override
			public void doSuccessCallback(Header[] headers, String responseString) {
				try {
					JSONObject jsonObj = new JSONObject(responseString);
					JSONArray jsonArr = jsonObj.getJSONArray("results");
					// Only the first result is read; an empty results array throws into the catch,
					// and nothing is posted.
					JSONObject jsonObjTem1 = jsonArr.getJSONObject(0);
					JSONArray jsonArrTem1 = jsonObjTem1.getJSONArray("address_components");
					for (int i = 0; i < jsonArrTem1.length(); i++) {
						JSONObject jsonObjTem2 = jsonArrTem1.getJSONObject(i);
						JSONArray jsonArrTem2 = jsonObjTem2.getJSONArray("types");
						// A component counts as the country only when "country" is its first type.
						// Its short_name, such as "FR", becomes the code, and the loop stops
						// there.
						if (jsonArrTem2.getString(0).equals("country")) {
							String short_name = jsonObjTem2.getString("short_name");
							Log.d(TAG, "谷歌定位="+ short_name);
							EventBus.getDefault().post(new LocationItem(short_name));
							LocationSvc.this.stopSelf();
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
