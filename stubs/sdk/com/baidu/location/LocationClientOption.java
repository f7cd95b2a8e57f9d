// Stand-in for the location SDK's options (the real SDK cannot be had).
package com.baidu.location;

/**
 * How LocationClient locates. Only the scan span changes what the stand-in does: with a span of
 * 1000 ms or more it reports again every span until stopped, otherwise once. The stand-in's
 * location always has an address and no coordinates, so mode, coordinate type and the address
 * flag change nothing.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private int scanSpan;

	public void setLocationMode(LocationMode locationMode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	int getScanSpan() {
		return scanSpan;
	}
}
