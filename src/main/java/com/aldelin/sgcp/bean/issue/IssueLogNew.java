/*
 * Getter-only record of one handling step. It holds who acted and on which Organization, when,
 * what was done and the deadline. It also links back to its IssueNew and its IssueStep, so one
 * record reaches both the issue and the step.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.Organization;

import java.io.Serializable;

/**
 * 事件的一条办理记录（也用作受理、督办、加急、批示及办理时预填的操作人信息）
 */
public class IssueLogNew implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String createUser;
	private String dealUserName;
	private String mobile;
	/**
	 * Times here are plain strings, with no parsing or format check done in this class;
	 * dealDeadline is the same.
	 */
	private String dealTime;
	private String dealDescription;
	/**
	 * Boxed Integer, so a record without a type returns null and unboxing it throws
	 * NullPointerException.
	 */
	private Integer dealType;
	private String content;
	private String dealDeadline;
	private Organization dealOrg;
	private IssueNew issue;
	private IssueStep issueStep;

	public String getId() {
		return id;
	}

	public String getCreateUser() {
		return createUser;
	}

	public String getDealUserName() {
		return dealUserName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getDealTime() {
		return dealTime;
	}

	public String getDealDescription() {
		return dealDescription;
	}

	public Integer getDealType() {
		return dealType;
	}

	public String getContent() {
		return content;
	}

	public String getDealDeadline() {
		return dealDeadline;
	}

	public Organization getDealOrg() {
		return dealOrg;
	}

	public IssueNew getIssue() {
		return issue;
	}

	public IssueStep getIssueStep() {
		return issueStep;
	}
}
