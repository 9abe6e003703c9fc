/*
 * Pairs one IssueLogNew with its attachment list. With setters only, the pair is filled in code
 * and read back only through reflection or serialization.
 */
package com.aldelin.sgcp.bean.issue;

import java.io.Serializable;
import java.util.List;

/**
 * 一条办理记录及其附件
 */
public class IssueLogNewAttach implements Serializable {
	private static final long serialVersionUID = 1L;
	private IssueLogNew issueLogNew;
	private List<IssueAttachFile> issueAttachFiles;

	public void setIssueLogNew(IssueLogNew issueLogNew) {
		this.issueLogNew = issueLogNew;
	}

	public void setIssueAttachFiles(List<IssueAttachFile> issueAttachFiles) {
		this.issueAttachFiles = issueAttachFiles;
	}
}
