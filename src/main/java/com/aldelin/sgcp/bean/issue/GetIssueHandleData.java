/*
 * Getter-only bundle. operation is an IssueLogNew with pre-filled operator details, and each
 * IssueOperate in canDoList offers one code with its desc.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;
import java.util.List;

/**
 * 办理事件所需的数据：当前环节keyId、预填的操作人信息operation、可进行的操作canDoList
 */
public class GetIssueHandleData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String keyId;
	private IssueLogNew operation;
	private List<IssueOperate> canDoList;

	public String getKeyId() {
		return keyId;
	}

	public IssueLogNew getOperation() {
		return operation;
	}

	public List<IssueOperate> getCanDoList() {
		return canDoList;
	}
}
