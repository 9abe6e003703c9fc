/*
 * Bean for one organization node that extends BaseDomain and uses BaseDomain's id field instead of
 * declaring its own. Besides the id it carries the parent ids, a type and a level as
 * PropertyDictSimple entries, counters and sequence numbers, name and pinyin strings, a building
 * id and a pair of integer coordinates. Each value has a plain getter and setter. Nothing checks
 * or links these values; an instance is filled field by field after it is built.
 */
package com.aldelin.sgcp.bean;

public class Organization extends BaseDomain {
    private String parentFunOrgId;
    private String parentId;
    /**
     * PropertyDictSimple equality compares ids only, so two type entries with the same non-empty
     * id count as equal even when their names differ.
     */
    private PropertyDictSimple orgType;
    private PropertyDictSimple orgLevel;
    /**
     * The int counters default to 0, so an unset count can't be told apart from a real zero.
     */
    private int subCount;
    private int seq;
    private int maxCode;
    private int subCountFun;
    private String departmentNo;
    private String orgName;
    private String contactWay;
    private String orgInternalCode;
    private String simplePinyin;
    private String fullPinyin;
    private String remark;
    private String buildingId;
    /**
     * Plain ints that default to 0, so an unset centre reads as 0,0.
     */
    private int centerx;
    private int centery;
    /**
     * Boxed, so it can be null as well as true or false; unboxing a null value into a boolean
     * throws NullPointerException.
     */
    private Boolean hasJudgeAuthorize;
    private String initial;
    /**
     * Leaves id null; the caller fills it later through setId.
     */
    public Organization() {
        // NOOP
    }
    /**
     * Builds a reference that holds only the id, with every other field null or zero.
     */
    public Organization(String id) {
        this.id = id;
    }
    /**
     * Returns BaseDomain's id field; setId below writes the same field.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    public String getParentFunOrgId() {
        return parentFunOrgId;
    }
    public void setParentFunOrgId(String parentFunOrgId) {
        this.parentFunOrgId = parentFunOrgId;
    }
    public String getParentId() {
        return parentId;
    }
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
    public PropertyDictSimple getOrgType() {
        return orgType;
    }
    public void setOrgType(PropertyDictSimple orgType) {
        this.orgType = orgType;
    }
    public PropertyDictSimple getOrgLevel() {
        return orgLevel;
    }
    public void setOrgLevel(PropertyDictSimple orgLevel) {
        this.orgLevel = orgLevel;
    }
    public int getSubCount() {
        return subCount;
    }
    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }
    public int getSeq() {
        return seq;
    }
    public void setSeq(int seq) {
        this.seq = seq;
    }
    public int getMaxCode() {
        return maxCode;
    }
    public void setMaxCode(int maxCode) {
        this.maxCode = maxCode;
    }
    public int getSubCountFun() {
        return subCountFun;
    }

    public void setSubCountFun(int subCountFun) {
        this.subCountFun = subCountFun;
    }

    public String getDepartmentNo() {
        return departmentNo;
    }
    public void setDepartmentNo(String departmentNo) {
        this.departmentNo = departmentNo;
    }
    public String getOrgName() {
        return orgName;
    }
    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
    public String getContactWay() {
        return contactWay;
    }
    public void setContactWay(String contactWay) {
        this.contactWay = contactWay;
    }
    public String getOrgInternalCode() {
        return orgInternalCode;
    }
    public void setOrgInternalCode(String orgInternalCode) {
        this.orgInternalCode = orgInternalCode;
    }
    public String getSimplePinyin() {
        return simplePinyin;
    }
    public void setSimplePinyin(String simplePinyin) {
        this.simplePinyin = simplePinyin;
    }
    public String getFullPinyin() {
        return fullPinyin;
    }
    public void setFullPinyin(String fullPinyin) {
        this.fullPinyin = fullPinyin;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getBuildingId() {
        return buildingId;
    }
    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }
    public int getCenterx() {
        return centerx;
    }
    public void setCenterx(int centerx) {
        this.centerx = centerx;
    }
    public int getCentery() {
        return centery;
    }
    public void setCentery(int centery) {
        this.centery = centery;
    }
    public Boolean getHasJudgeAuthorize() {
        return hasJudgeAuthorize;
    }
    public void setHasJudgeAuthorize(Boolean hasJudgeAuthorize) {
        this.hasJudgeAuthorize = hasJudgeAuthorize;
    }
    public String getInitial() {
        return initial;
    }
    public void setInitial(String initial) {
        this.initial = initial;
    }
}
