/*
 * Data holder for one issue record that extends BaseDomain. It keeps the organizations involved
 * (where the issue occurred, who created it, the last and the current handler) with their internal
 * codes, dictionary-typed kind and source, the free-text description fields, attachment lists, the
 * current IssueStep and time strings. Each accessor only stores or returns its field, and lists
 * and arrays are kept as the same references the caller passed. No method cross-checks related
 * fields, such as an Organization and its matching internal code.
 */
package com.aldelin.sgcp.bean.issue;

import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.BaseDomain;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.PropertyDict;

import java.util.List;

public class IssueBase extends BaseDomain {
	/**
	 * Fixed at 1 and also returned by the static getSerialversionuid.
	 */
	private static final long serialVersionUID = 1L;

	private String serialNumber;
	private String subject;
	private Organization occurOrg;
	/**
	 * Kept apart from occurOrg, so setting one does not update the other; the same holds for the
	 * create, last and current pairs.
	 */
	private String occurOrgInternalCode;
	private Organization createOrg;
	private String createOrgInternalCode;
	private Organization lastOrg;
	private String lastOrgInternalCode;
	private String lastUsername;
	/**
	 * Defaults to 0, like status and relateAmount, until set.
	 */
	private int displayStyle;
	private Organization currentOrg;
	/**
	 * Kept apart from currentOrg; setCurrentOrg leaves this name unchanged.
	 */
	private String currentOrgDisplayName;
	/**
	 * The explicit false is the same as Java's default; isImportant reads it.
	 */
	private boolean important=false;
	/**
	 * Read and written only through getUrgent and setUrgent, with no range check.
	 */
	private long urgent;
	private int status;
	private PropertyDict issueKind;
	private String sourcePerson;
	private PropertyDict sourceKind;
	private String sourceMobile;
	/**
	 * Public with no accessors, so callers read and write it directly; sourceOrg below works the
	 * same way.
	 */
	public PropertyDict typeApplication;
	public Organization sourceOrg;
	/**
	 * @remark 事件小类型（基础类型）
	 */
	private List<IssueTypeBase> issueTypes;
	/**
	 * @remark 事件发生的时间
	 */
	protected String occurDate;
	/**
	 * @remark 相关人员数量
	 */
	private int relatePeopleCount = 0;
	/**
	 * @remark 相关涉及数量
	 */
	private int relateAmount;
	/**
	 * @remark 事件发生地点
	 */
	private String occurLocation;
	/**
	 * @remark 事件涉及主要人物
	 */
	private String mainCharacters;
	/**
	 * @remark 事件内容
	 */
	private String issueContent;
	/**
	 * @remark 备注
	 */
	private String remark;
    /**
     * @remark 重要场所
     */
    private String importantPlace="0";

	private String issueId;

	private IssueStep currentStep;

    private List<AttachFile> issueAttachFiles;

	/**
	 * Holds attachment references as plain strings, reached through getAttachFileURLs and
	 * setAttachFileURLs. It is separate from the AttachFile list in issueAttachFiles, and nothing
	 * keeps the two in step.
	 */
	private String[] attachFiles;
	/**
	 * A boxed Long, so it stays null until setSupervisionState is called instead of defaulting to
	 * 0.
	 */
	private Long supervisionState;
	private String endDate;
	/**
	 * Hours and minute are stored as strings, so any parsing or numeric check happens in the
	 * caller.
	 */
	private String hours;
	private String minute;

	/**
	 * The getter is isEmergency() and the setter is setEmergency.
	 */
	private boolean isEmergency = false;
	private boolean historic=false;

    public Long getSupervisionState() {
        return supervisionState;
    }

    public void setSupervisionState(Long supervisionState) {
        this.supervisionState = supervisionState;
    }

    public String getIssueStepId() {
        return issueStepId;
    }

    public void setIssueStepId(String issueStepId) {
        this.issueStepId = issueStepId;
    }

    /**
     * Declared after its accessors, which Java allows; it stays null until setIssueStepId is
     * called.
     */
    private String issueStepId;
    public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Organization getOccurOrg() {
		return occurOrg;
	}

	public void setOccurOrg(Organization occurOrg) {
		this.occurOrg = occurOrg;
	}

	public String getOccurOrgInternalCode() {
		return occurOrgInternalCode;
	}

	public void setOccurOrgInternalCode(String occurOrgInternalCode) {
		this.occurOrgInternalCode = occurOrgInternalCode;
	}

	public Organization getCreateOrg() {
		return createOrg;
	}

	public void setCreateOrg(Organization createOrg) {
		this.createOrg = createOrg;
	}

	public String getCreateOrgInternalCode() {
		return createOrgInternalCode;
	}

	public void setCreateOrgInternalCode(String createOrgInternalCode) {
		this.createOrgInternalCode = createOrgInternalCode;
	}

	public Organization getLastOrg() {
		return lastOrg;
	}

	public void setLastOrg(Organization lastOrg) {
		this.lastOrg = lastOrg;
	}

	public String getLastOrgInternalCode() {
		return lastOrgInternalCode;
	}

	public void setLastOrgInternalCode(String lastOrgInternalCode) {
		this.lastOrgInternalCode = lastOrgInternalCode;
	}

	public String getLastUsername() {
		return lastUsername;
	}

	public void setLastUsername(String lastUsername) {
		this.lastUsername = lastUsername;
	}

	public Organization getCurrentOrg() {
		return currentOrg;
	}

	public void setCurrentOrg(Organization currentOrg) {
		this.currentOrg = currentOrg;
	}

	public String getCurrentOrgDisplayName() {
		return currentOrgDisplayName;
	}

	public void setCurrentOrgDisplayName(String currentOrgDisplayName) {
		this.currentOrgDisplayName = currentOrgDisplayName;
	}

	public PropertyDict getIssueKind() {
		return issueKind;
	}

	public void setIssueKind(PropertyDict issueKind) {
		this.issueKind = issueKind;
	}

	public boolean isImportant() {
		return important;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}

	public String getSourcePerson() {
		return sourcePerson;
	}

	public void setSourcePerson(String sourcePerson) {
		this.sourcePerson = sourcePerson;
	}

	public PropertyDict getSourceKind() {
		return sourceKind;
	}

	public void setSourceKind(PropertyDict sourceKind) {
		this.sourceKind = sourceKind;
	}

	public String getSourceMobile() {
		return sourceMobile;
	}

	public void setSourceMobile(String sourceMobile) {
		this.sourceMobile = sourceMobile;
	}

	public String getOccurDate() {
		return occurDate;
	}

	public void setOccurDate(String occurDate) {
		this.occurDate = occurDate;
	}

	public int getRelatePeopleCount() {
		return relatePeopleCount;
	}

	public void setRelatePeopleCount(int relatePeopleCount) {
		this.relatePeopleCount = relatePeopleCount;
	}

	public int getRelateAmount() {
		return relateAmount;
	}

	public void setRelateAmount(int relateAmount) {
		this.relateAmount = relateAmount;
	}

	public String getOccurLocation() {
		return occurLocation;
	}

	public void setOccurLocation(String occurLocation) {
		this.occurLocation = occurLocation;
	}

	public String getMainCharacters() {
		return mainCharacters;
	}

	public void setMainCharacters(String mainCharacters) {
		this.mainCharacters = mainCharacters;
	}

	public String getIssueContent() {
		return issueContent;
	}

	public void setIssueContent(String issueContent) {
		this.issueContent = issueContent;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getDisplayStyle() {
		return displayStyle;
	}

	public void setDisplayStyle(int displayStyle) {
		this.displayStyle = displayStyle;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getUrgent() {
		return urgent;
	}

	public void setUrgent(long urgent) {
		this.urgent = urgent;
	}

	public List<IssueTypeBase> getIssueTypes() {
		return issueTypes;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up in this issue.
	 */
	public void setIssueTypes(List<IssueTypeBase> issueTypes) {
		this.issueTypes = issueTypes;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}


	public boolean isEmergency() {
		return isEmergency;
	}

	public void setEmergency(boolean isEmergency) {
		this.isEmergency = isEmergency;
	}

	public boolean isHistoric() {
		return historic;
	}

	public void setHistoric(boolean historic) {
		this.historic = historic;
	}

	public String[] getAttachFileURLs() {
		return attachFiles;
	}

	/**
	 * Keeps the caller's array, not a copy, so writes into that array are visible through
	 * getAttachFileURLs.
	 */
	public void setAttachFileURLs(String[] attachFiles) {
		this.attachFiles = attachFiles;
	}

	public IssueStep getCurrentStep() {
		return currentStep;
	}

	/**
	 * Stores the step reference as given; getCurrentStep returns that same object.
	 */
	public void setCurrentStep(IssueStep currentStep) {
		this.currentStep = currentStep;
	}
    public List<AttachFile> getIssueAttachFiles() {
        return issueAttachFiles;
    }

    public void setIssueAttachFiles(List<AttachFile> issueAttachFiles) {
        this.issueAttachFiles = issueAttachFiles;
    }


	public String getHours() {
		return hours;
	}
	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}
    public String getImportantPlace() {
        return importantPlace;
    }
    /**
     * Overwrites the "0" default; passing null leaves the field null rather than restoring "0".
     */
    public void setImportantPlace(String importantPlace) {
        this.importantPlace = importantPlace;
    }
	public String getIssueId() {
		return issueId;
	}
	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	/**
	 * Static, so it returns 1 without needing an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}


}
