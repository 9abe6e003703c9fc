/*
 * Serializable holder for one building's data, with getters only. Because there are no setters,
 * values have to be written to the fields directly, for example by reflection-based
 * deserialization. The numeric fields are boxed, so any of them may be null.
 */
package com.aldelin.sgcp.android.beans;

import com.aldelin.sgcp.bean.PropertyDict;

import java.io.Serializable;

/**
 * 楼宇信息。centerx保存纬度，centery保存经度；layoutRow为层数，layoutColumn为每层房间数；
 * houseInfoSum为已绑定的房屋数
 */
public class Builddatas implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String buildingname;// 楼宇名称
	private String buildingaddress;// 楼宇地址
	private String responsibleperson;// 负责人
	private String phone;// 联系电话
	private String owner;// 业主
	/**
	 * A null here means the value is absent, and unboxing a null from a getter into a primitive
	 * throws NullPointerException.
	 */
	private Double centerx;// 纬度
	private Double centery;// 经度
	private Long layoutRow;// 层数
	private Long layoutColumn;// 每层房间数
	private PropertyDict type;// 楼宇类型
	private PropertyDict buildingstructures;// 楼宇结构
	private Long houseInfoSum;// 绑定的房屋数

	public String getId() {
		return id;
	}

	public String getBuildingname() {
		return buildingname;
	}

	public String getBuildingaddress() {
		return buildingaddress;
	}

	public String getResponsibleperson() {
		return responsibleperson;
	}

	public String getPhone() {
		return phone;
	}

	public String getOwner() {
		return owner;
	}

	public Double getCenterx() {
		return centerx;
	}

	public Double getCentery() {
		return centery;
	}

	public Long getLayoutRow() {
		return layoutRow;
	}

	public Long getLayoutColumn() {
		return layoutColumn;
	}

	public PropertyDict getType() {
		return type;
	}

	public PropertyDict getBuildingstructures() {
		return buildingstructures;
	}

	public Long getHouseInfoSum() {
		return houseInfoSum;
	}
}
