/*
 * id can be set and read, while domainName can only be read. IssueType points to one of these, and
 * NewIssueTypeDomain extends it.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 事件大类
 */
public class IssueTypeDomain implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String domainName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDomainName() {
		return domainName;
	}
}
