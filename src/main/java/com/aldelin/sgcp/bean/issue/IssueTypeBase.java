/*
 * Adds a getter-only issueTypeName to BaseDomain; it stays null until assigned.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.BaseDomain;

/**
 * 事件类型（列表中的事件所带的类型）
 */
public class IssueTypeBase extends BaseDomain {
	private static final long serialVersionUID = 1L;
	private String issueTypeName;

	public String getIssueTypeName() {
		return issueTypeName;
	}
}
