/*
 * Adds nothing to AttachFile except its own serialVersionUID.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.AttachFile;

/**
 * 办理记录的附件
 */
public class IssueAttachFile extends AttachFile {
	private static final long serialVersionUID = 1L;
}
