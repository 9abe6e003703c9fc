/*
 * Getter-only pair. code is a primitive int, so a missing code reads as 0.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 事件可进行的一种操作：操作码code及其名称desc（办理、回退、结案、上报、交办……）
 */
public class IssueOperate implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private String desc;

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
}
