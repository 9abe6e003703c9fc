/*
 * Serializable holder for one organization and its children. The list getter and setter pass the
 * same reference through, and childOrgList is null until it is set.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 当前组织机构及其下级组织机构（orgInfo的返回）
 */
public class OrganizationList implements Serializable {
    private static final long serialVersionUID = 1L;

    private Organization currentOrg;
    private List<Organization> childOrgList;

    public Organization getCurrentOrg() {
        return currentOrg;
    }

    public void setCurrentOrg(Organization currentOrg) {
        this.currentOrg = currentOrg;
    }

    public List<Organization> getChildOrgList() {
        return childOrgList;
    }

    public void setChildOrgList(List<Organization> childOrgList) {
        this.childOrgList = childOrgList;
    }
}
