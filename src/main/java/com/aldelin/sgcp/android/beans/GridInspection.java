/*
 * Serializable, getter-only record of one patrol. Its footprints list holds Footprint entries,
 * which are Serializable too, so the whole record can be serialized.
 */
package com.aldelin.sgcp.android.beans;

import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.User;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 日常巡查记录：巡查人、起止时间、巡查内容、是否发现异常、附件和足迹
 */
public class GridInspection implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private User user;// 巡查人
	/**
	 * startDate and endDate are Date objects, while createDate is kept as a raw string, so the two
	 * need different formatting.
	 */
	private Date startDate;
	private Date endDate;
	private String description;// 巡查内容
	private String createDate;
	/**
	 * Boxed Boolean, so the value may be null when it was not reported.
	 */
	private Boolean haveFindAbnormal;// 是否发现异常
	private List<AttachFile> attachFiles;
	private List<Footprint> footprints;

	public String getId() {
		return id;
	}

	public User getUser() {
		return user;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getDescription() {
		return description;
	}

	public String getCreateDate() {
		return createDate;
	}

	public Boolean getHaveFindAbnormal() {
		return haveFindAbnormal;
	}

	public List<AttachFile> getAttachFiles() {
		return attachFiles;
	}

	public List<Footprint> getFootprints() {
		return footprints;
	}
}
