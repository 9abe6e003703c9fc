/*
 * Detail view of one issue. It nests an IssueNew, its IssueLogNew records and the attachments and
 * parties, and only id, issueNew, issueAttachFiles and mainPartieList have setters. Issue
 * attachments use the base AttachFile type, while log attachments use the IssueAttachFile
 * subclass.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.AttachFile;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 事件详情：当前环节keyId及其操作码dealCode、事件、办理记录及其附件、事件附件、当事人。
 * 作为本地草稿保存时id为草稿在数据库中的编号
 */
public class IssueCheck implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String keyId;
	/**
	 * Primitive int, so a detail that never had it assigned reads 0.
	 */
	private int dealCode;
	private IssueNew issueNew;
	private List<IssueLogNew> issueLogs;
	/**
	 * Groups log attachments by a string key; both the map and any list in it may be null.
	 */
	private Map<String, List<IssueAttachFile>> issueLogAttachFiles;
	/**
	 * Issue-level attachments, kept apart from the per-log ones above.
	 */
	private List<AttachFile> issueAttachFiles;
	private List<MainParties> mainPartieList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKeyId() {
		return keyId;
	}

	public int getDealCode() {
		return dealCode;
	}

	public IssueNew getIssueNew() {
		return issueNew;
	}

	public void setIssueNew(IssueNew issueNew) {
		this.issueNew = issueNew;
	}

	public List<IssueLogNew> getIssueLogs() {
		return issueLogs;
	}

	public Map<String, List<IssueAttachFile>> getIssueLogAttachFiles() {
		return issueLogAttachFiles;
	}

	public List<AttachFile> getIssueAttachFiles() {
		return issueAttachFiles;
	}

	public void setIssueAttachFiles(List<AttachFile> issueAttachFiles) {
		this.issueAttachFiles = issueAttachFiles;
	}

	public List<MainParties> getMainPartieList() {
		return mainPartieList;
	}

	public void setMainPartieList(List<MainParties> mainPartieList) {
		this.mainPartieList = mainPartieList;
	}
}
