/*
 * Adds no members, only its own serialVersionUID on top of BaseDomain.
 */
package com.aldelin.sgcp.android.beans;

import com.aldelin.sgcp.bean.BaseDomain;

/**
 * 带位置信息的实体的基类（社会组织等）
 */
public class LocationBaseInfo extends BaseDomain {
	private static final long serialVersionUID = 1L;
}
