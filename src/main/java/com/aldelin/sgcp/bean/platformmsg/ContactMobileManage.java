/*
 * Contact entry; only id and name have setters. Utils.parseContactPage reads a page of these from
 * a JSON reply.
 */
package com.aldelin.sgcp.bean.platformmsg;

import java.io.Serializable;

/**
 * 通讯录联系人
 */
public class ContactMobileManage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String mobile;
    /** 姓名首字母 */
    private String firstZm;
    /**
     * Image name and header URL are separate strings; neither is derived from the other here.
     */
    private String imgName;
    private String headerUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFirstZm() {
        return firstZm;
    }

    public String getImgName() {
        return imgName;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }
}
