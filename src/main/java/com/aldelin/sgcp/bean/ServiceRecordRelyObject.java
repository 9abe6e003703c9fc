/*
 * Read-only serializable entry that keeps its own id separate from objectId. Unlike
 * ServiceObjectPopulationVo, it has no alternate JSON key for objectType.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * 服务记录的一个服务对象
 */
public class ServiceRecordRelyObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String objectId;
    private String objectName;
    private String objectType;

    public String getId() {
        return id;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getObjectType() {
        return objectType;
    }
}
