/*
 * Both coordinates are boxed Double, so either can be null; unboxing a null one into a double
 * throws NullPointerException.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 地理位置（经纬度）
 */
public class GisInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private Double lon;
	private Double lat;

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}
}
