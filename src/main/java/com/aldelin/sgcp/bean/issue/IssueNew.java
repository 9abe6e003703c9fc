/*
 * Issue body shared by the detail view and local drafts. subject, location, date, content,
 * important, emergency, types, main characters, people count and kind have setters. The type
 * application, coordinates, mediation and handling fields, occurOrg and serialNumber are
 * getter-only. Boolean getters use the get prefix, as in getImportant and getMediate, not is.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.PropertyDictSimple;

import java.util.Date;
import java.util.List;

/**
 * 事件详情中的事件：基本信息、类型、坐标、调解信息（也是本地草稿保存的内容）
 */
public class IssueNew extends BaseDomain {
	private static final long serialVersionUID = 1L;
	private String subject;
	private String occurLocation;
	/**
	 * Occurrence date is a plain string, while handleTime below is a Date.
	 */
	private String occurDate;
	private String issueContent;
	private boolean important;
	/**
	 * Exposed as getIsEmergency and setIsEmergency, keeping the is inside the name.
	 */
	private boolean isEmergency;
	private List<IssueType> issueTypes;
	private String mainCharacters;
	/**
	 * Boxed Integer, null when not given; unboxing a null count into an int throws
	 * NullPointerException.
	 */
	private Integer relatePeopleCount;
	private PropertyDict issueKind;
	private PropertyDictSimple typeApplication;
	/**
	 * Boxed Double, null when the issue has no coordinates; lon behaves the same way.
	 */
	private Double lat;
	private Double lon;
	private boolean mediate;
	private PropertyDictSimple resolvingWay;
	private String handleOwner;
	private String handleOrg;
	private String handleSituation;
	/**
	 * Handling owner, organization, situation, time, contacts and success describe the mediation
	 * outcome and are read-only here.
	 */
	private Date handleTime;
	private String handleOwnerMobile;
	private String handleOwnerPhone;
	private boolean handleSuccessed;
	private Organization occurOrg;
	private String serialNumber;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getOccurLocation() {
		return occurLocation;
	}

	public void setOccurLocation(String occurLocation) {
		this.occurLocation = occurLocation;
	}

	public String getOccurDate() {
		return occurDate;
	}

	public void setOccurDate(String occurDate) {
		this.occurDate = occurDate;
	}

	public String getIssueContent() {
		return issueContent;
	}

	public void setIssueContent(String issueContent) {
		this.issueContent = issueContent;
	}

	public boolean getImportant() {
		return important;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}

	public boolean getIsEmergency() {
		return isEmergency;
	}

	public void setIsEmergency(boolean isEmergency) {
		this.isEmergency = isEmergency;
	}

	public List<IssueType> getIssueTypes() {
		return issueTypes;
	}

	public void setIssueTypes(List<IssueType> issueTypes) {
		this.issueTypes = issueTypes;
	}

	public String getMainCharacters() {
		return mainCharacters;
	}

	public void setMainCharacters(String mainCharacters) {
		this.mainCharacters = mainCharacters;
	}

	public Integer getRelatePeopleCount() {
		return relatePeopleCount;
	}

	public void setRelatePeopleCount(Integer relatePeopleCount) {
		this.relatePeopleCount = relatePeopleCount;
	}

	public PropertyDict getIssueKind() {
		return issueKind;
	}

	public void setIssueKind(PropertyDict issueKind) {
		this.issueKind = issueKind;
	}

	public PropertyDictSimple getTypeApplication() {
		return typeApplication;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLon() {
		return lon;
	}

	public boolean getMediate() {
		return mediate;
	}

	public PropertyDictSimple getResolvingWay() {
		return resolvingWay;
	}

	public String getHandleOwner() {
		return handleOwner;
	}

	public String getHandleOrg() {
		return handleOrg;
	}

	public String getHandleSituation() {
		return handleSituation;
	}

	public Date getHandleTime() {
		return handleTime;
	}

	public String getHandleOwnerMobile() {
		return handleOwnerMobile;
	}

	public String getHandleOwnerPhone() {
		return handleOwnerPhone;
	}

	public boolean getHandleSuccessed() {
		return handleSuccessed;
	}

	public Organization getOccurOrg() {
		return occurOrg;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
