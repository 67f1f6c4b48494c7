/* Stand-in for AMap location (a device location service, not rebuilt): a location result, here only a failed one. */
package com.amap.api.location;

public class AMapLocation {

	private final int errorCode;
	private final String errorInfo;

	AMapLocation(int errorCode, String errorInfo) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() { return errorCode; }
	public String getErrorInfo() { return errorInfo; }
	public int getLocationType() { return 0; }
	public double getLatitude() { return 0; }
	public double getLongitude() { return 0; }
	public float getAccuracy() { return 0; }
	public long getTime() { return 0; }
	public String getAddress() { return null; }
	public String getCountry() { return null; }
	public String getProvince() { return null; }
	public String getCity() { return null; }
	public String getDistrict() { return null; }
	public String getStreet() { return null; }
	public String getStreetNum() { return null; }
	public String getCityCode() { return null; }
	public String getAdCode() { return null; }
}
