/*
 * A serializable domain bean (through BaseDomain) describing one cell of a building layout grid.
 * Row, column and column span place the cell within a grid of totalRow by totalColumn. It also
 * holds the cell's title and content text, the building, house, organization and type it belongs
 * to, and a key place type. Only getters and setters are present; nothing checks that the values
 * fit the grid.
 */
package com.aldelin.sgcp.android.beans;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.Organization;

public class BuildLayout extends BaseDomain{
	/**
	 * A fixed serialVersionUID keeps serialized data readable for as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name;//名字

	private LayoutInfo layoutInfo;//判断格式
	
	private String colModel;//标题
	
	private String colData;//内容

	/**
	 * Position and size are boxed Long values, so a missing field is null and must be checked
	 * before it is unboxed into arithmetic.
	 */
	private Long layoutColumn;//列
	
	private Long layoutRow;//行
	
	private String buildId;//楼栋id
	
	private Long layoutColSpan;//合并列
	
	private String housePropertyId;//所属房屋编码

	private Organization organization;//所属机构
	
	private Long totalRow;//总共行
	
	private Long totalColumn;//总共列
	
	private String room;//房间
	
	private Integer buildType;//类型
	private String keyPlaceType;//保存关联类型，例如：宿舍ID

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LayoutInfo getLayoutInfo() {
		return layoutInfo;
	}

	public void setLayoutInfo(LayoutInfo layoutInfo) {
		this.layoutInfo = layoutInfo;
	}

	public String getColModel() {
		return colModel;
	}

	public void setColModel(String colModel) {
		this.colModel = colModel;
	}

	public String getColData() {
		return colData;
	}

	public void setColData(String colData) {
		this.colData = colData;
	}

	public Long getLayoutColumn() {
		return layoutColumn;
	}

	public void setLayoutColumn(Long layoutColumn) {
		this.layoutColumn = layoutColumn;
	}

	public Long getLayoutRow() {
		return layoutRow;
	}

	public void setLayoutRow(Long layoutRow) {
		this.layoutRow = layoutRow;
	}

	public String getBuildId() {
		return buildId;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public Long getLayoutColSpan() {
		return layoutColSpan;
	}

	public void setLayoutColSpan(Long layoutColSpan) {
		this.layoutColSpan = layoutColSpan;
	}

	public String getHousePropertyId() {
		return housePropertyId;
	}

	public void setHousePropertyId(String housePropertyId) {
		this.housePropertyId = housePropertyId;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public Long getTotalRow() {
		return totalRow;
	}

	public void setTotalRow(Long totalRow) {
		this.totalRow = totalRow;
	}

	public Long getTotalColumn() {
		return totalColumn;
	}

	public void setTotalColumn(Long totalColumn) {
		this.totalColumn = totalColumn;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public Integer getBuildType() {
		return buildType;
	}

	public void setBuildType(Integer buildType) {
		this.buildType = buildType;
	}

	public String getKeyPlaceType() {
		return keyPlaceType;
	}

	public void setKeyPlaceType(String keyPlaceType) {
		this.keyPlaceType = keyPlaceType;
	}
	
}
