/*
 * Serializable person record whose fields are read-only apart from the settable select flag.
 */
package com.aldelin.sgcp.android.beans;

import com.aldelin.sgcp.bean.Organization;

import java.io.Serializable;

/**
 * 事件排查的重点人员：姓名、身份证号、人员类型、户籍派出所、所属网格；select为是否已选中
 */
public class InvestigationPeople implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String idCardNo;
	private String actualPopulationType;
	private String nativePoliceStation;
	private Organization organization;
	/**
	 * The only settable field. It starts false and is not transient, so it is carried along when
	 * the object is serialized.
	 */
	private boolean select;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public String getActualPopulationType() {
		return actualPopulationType;
	}

	public String getNativePoliceStation() {
		return nativePoliceStation;
	}

	public Organization getOrganization() {
		return organization;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
