/*
 * Getter-only. evaluateType is a boxed Integer, so it may be null, and evaluateTime is a Date
 * rather than a string.
 */
package com.aldelin.sgcp.bean.issue;

import java.util.Date;

/**
 * 对已办结事件的评价：时间、等级（星数）、内容
 */
public class IssueEvaluate {
	private String id;
	private Date evaluateTime;
	private Integer evaluateType;
	private String evaluateContent;

	public String getId() {
		return id;
	}

	public Date getEvaluateTime() {
		return evaluateTime;
	}

	public Integer getEvaluateType() {
		return evaluateType;
	}

	public String getEvaluateContent() {
		return evaluateContent;
	}
}
