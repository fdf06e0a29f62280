// Stand-in for the Tencent location SDK's TencentLocationListener: told each fix (or that none can be had)
// and location provider changes.
package com.tencent.map.geolocation;

public interface TencentLocationListener {

	/** error is TencentLocation.ERROR_OK with a fix; otherwise location is null and reason says why. */
	void onLocationChanged(TencentLocation location, int error, String reason);

	/** name is a location provider, status 1 when it was switched on and 0 when off. */
	void onStatusUpdate(String name, int status, String desc);
}
