/* Stand-in for AMap location (a device location service, not rebuilt): receives location results. */
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
