/*
 * Read-only serializable room entry holding an id, a label and a type string; with getters only,
 * the fields are set by deserialization.
 */
package com.aldelin.sgcp.android.beans;

import java.io.Serializable;

/**
 * 可绑定到楼宇布局单元格的房间：id为房屋编码，label为显示的房间名称
 */
public class LayoutInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String label;
	private String buildTyp;// 类型

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getBuildTyp() {
		return buildTyp;
	}
}
