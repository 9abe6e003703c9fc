package com.aldelin.sgcp.android.beans;

import com.aldelin.sgcp.bean.PropertyDictSimple;

import java.io.Serializable;

/**
 * 服务对象/服务人员：姓名、性别、手机号；select为列表中是否已选中
 */
public class ServicePeople implements Serializable {
	private static final long serialVersionUID = 1L;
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
