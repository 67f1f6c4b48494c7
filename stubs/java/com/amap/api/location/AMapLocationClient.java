/*
 * Stand-in for AMap location (a device location service, not rebuilt): there is no location service
 * here, so startLocation reports one AMapLocation with a non-zero error code.
 */
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {

	private AMapLocationListener listener;
	AMapLocationClientOption option;

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (listener != null) {
			listener.onLocationChanged(new AMapLocation(12, "no location service"));
		}
	}

	public void stopLocation() {
	}
}
