/*
 * Getter-only serializable pair of id and address; with no setters, the values come from
 * deserialization.
 */
package com.aldelin.sgcp.android.beans;

import java.io.Serializable;

/**
 * 房屋信息（未绑定楼宇的房屋列表中的一行，以地址显示）
 */
public class HouseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String address;

	public String getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}
}
