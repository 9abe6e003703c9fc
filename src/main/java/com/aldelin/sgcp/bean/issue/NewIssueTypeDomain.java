/*
 * Adds nothing to IssueTypeDomain except its own serialization version.
 */
package com.aldelin.sgcp.bean.issue;

/**
 * 服务器返回的事件大类列表中的一项
 */
public class NewIssueTypeDomain extends IssueTypeDomain {
	private static final long serialVersionUID = 1L;
}
