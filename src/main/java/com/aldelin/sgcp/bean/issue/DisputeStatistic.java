/*
 * One getter-only class carries three result shapes. The month and num fields serve the trend, and
 * completed, score and supervise serve the pie chart. The id, domainName and issueadd fields serve
 * the per-type rows, and assisthandle is shared by the pie and the per-type rows. Fields a row
 * does not use keep their defaults: 0 for ints and null for strings.
 */
package com.aldelin.sgcp.bean.issue;

/**
 * 纠纷统计：趋势（month、num），饼图（assisthandle、completed、score、supervise），
 * 按类型（id、domainName、issueadd、assisthandle）
 */
public class DisputeStatistic {
	private String id;
	private String month;
	private int num;
	private String domainName;
	private int issueadd;
	private int assisthandle;
	private int completed;
	private int score;
	private int supervise;

	public String getId() {
		return id;
	}

	public String getMonth() {
		return month;
	}

	public int getNum() {
		return num;
	}

	public String getDomainName() {
		return domainName;
	}

	public int getIssueadd() {
		return issueadd;
	}

	public int getAssisthandle() {
		return assisthandle;
	}

	public int getCompleted() {
		return completed;
	}

	public int getScore() {
		return score;
	}

	public int getSupervise() {
		return supervise;
	}
}
