/*
 * Serializable login user with getters only. leader is a primitive boolean, so it reads false
 * unless it was set.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * 当前登录用户（get_user_info的返回）
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String userName;
    private String name;
    private String mobile;
    private String workPhone;
    private String homePhone;
    private String workCompany;
    private String idCard;
    /**
     * May be null if no organization was received, so callers reading its fields must check first.
     */
    private Organization organization;
    private boolean leader;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getWorkCompany() {
        return workCompany;
    }

    public String getIdCard() {
        return idCard;
    }

    public Organization getOrganization() {
        return organization;
    }

    public boolean isLeader() {
        return leader;
    }
}
