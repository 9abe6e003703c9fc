/*
 * Serializable base with a string id. The field is protected, so subclasses can assign it
 * directly.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * 实体基类：服务器对象的主键
 */
public class BaseDomain implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
