/*
 * Adds a getter-only list of IssueLogNew records to IssueBase; the list is null until assigned.
 */
package com.aldelin.sgcp.bean.issue;

import java.util.List;

/**
 * 事件列表中的一行：事件及其最近的办理记录
 */
public class Issue extends IssueBase {
	private static final long serialVersionUID = 1L;
	private List<IssueLogNew> issueDealLogs;

	public List<IssueLogNew> getIssueDealLogs() {
		return issueDealLogs;
	}
}
