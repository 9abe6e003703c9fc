/*
 * A subtype with name, a position number and its parent IssueTypeDomain. Every field can be set,
 * but only id, the name and the domain can be read back.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;

/**
 * 事件小类及其所属的大类
 */
public class IssueType implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Primitive int with a setter but no getter in this class; it reads 0 until set.
	 */
	private int indexId;
	private String issueTypeName;
	private IssueTypeDomain issueTypeDomain;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public String getIssueTypeName() {
		return issueTypeName;
	}

	public void setIssueTypeName(String issueTypeName) {
		this.issueTypeName = issueTypeName;
	}

	public IssueTypeDomain getIssueTypeDomain() {
		return issueTypeDomain;
	}

	public void setIssueTypeDomain(IssueTypeDomain issueTypeDomain) {
		this.issueTypeDomain = issueTypeDomain;
	}
}
