/*
 * Serializable person record used as a service object, with a plain getter and setter for every
 * field.
 */
package com.aldelin.sgcp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 服务对象（人员）：objectId为人员id，objectType为人口类型
 */
public class ServiceObjectPopulationVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String objectId;
    private String name;
    private String idCardNo;
    /**
     * Gson reads this field from the key objectType, or from actualPopulationType when that key
     * appears instead. If both keys appear, the later one in the JSON wins. On output Gson always
     * writes objectType.
     */
    @SerializedName(value = "objectType", alternate = {"actualPopulationType"})
    private String objectType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
}
