/*
 * Read-only serializable pair of id and name; with no setters, the fields are written by
 * deserialization.
 */
package com.aldelin.sgcp.android.beans;

import java.io.Serializable;

/**
 * 非公有制经济组织（未绑定楼宇的列表中的一行，以名称显示）
 */
public class NewEconomicOrganizations implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
