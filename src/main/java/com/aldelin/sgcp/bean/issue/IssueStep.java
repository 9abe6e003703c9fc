/*
 * Adds only a serialVersionUID to BaseDomain; every other member is inherited.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.BaseDomain;

/**
 * 事件的一个办理环节
 */
public class IssueStep extends BaseDomain {
	private static final long serialVersionUID = 1L;
}
