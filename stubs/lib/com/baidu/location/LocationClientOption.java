package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (a device): how positions are asked for; only the scan span changes what
 * the stand-in does (a span of 1000 ms or more repeats the report at that interval).
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	String coorType = "gcj02";
	int scanSpan;
	int timeOut = 12000;
	boolean openGps;
	boolean needAddress;
	boolean ignoreCacheException;
	LocationMode locationMode = LocationMode.Hight_Accuracy;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void SetIgnoreCacheException(boolean ignore) {
		this.ignoreCacheException = ignore;
	}

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}
}
