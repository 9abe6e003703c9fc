/*
 * Immutable serializable point of a patrol track, holding longitude, latitude and capture time as
 * strings that the constructor sets once.
 */
package com.aldelin.sgcp.android.beans;

import java.io.Serializable;

/**
 * 巡查足迹：一次定位的经纬度和时间（yyyy-MM-dd HH:mm:ss）
 */
public class Footprint implements Serializable {
	private static final long serialVersionUID = 1L;

	private String lon;
	private String lat;
	private String getTimea;

	/**
	 * Arguments are ordered longitude, then latitude, then time.
	 */
	public Footprint(String lon, String lat, String getTimea) {
		this.lon = lon;
		this.lat = lat;
		this.getTimea = getTimea;
	}

	public String getLon() {
		return lon;
	}

	public String getLat() {
		return lat;
	}

	public String getGetTimea() {
		return getTimea;
	}
}
