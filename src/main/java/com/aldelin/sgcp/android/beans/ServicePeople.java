/*
 * Person entry with read-only id, name, gender and mobile number plus a settable select flag. It
 * does not implement Serializable, so it cannot be put into an Intent or a Bundle as a
 * Serializable.
 */
package com.aldelin.sgcp.android.beans;

import com.aldelin.sgcp.bean.PropertyDictSimple;

/**
 * 涉疫服务的服务对象（排查记录）或服务人员（防控人员）：姓名、性别、手机号；select为是否已选中
 */
public class ServicePeople {
	private String id;
	private String name;
	private PropertyDictSimple gender;
	private String mobileNumber;
	private boolean select;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public PropertyDictSimple getGender() {
		return gender;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
