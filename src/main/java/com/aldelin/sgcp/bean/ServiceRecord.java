/*
 * Getters only and not Serializable, so it cannot be put in a Bundle as a Serializable. Service
 * objects and members each arrive as a single string, not a list.
 */
package com.aldelin.sgcp.bean;

/**
 * 服务记录列表的一行：服务对象、时间（yyyy-MM-dd）、地点、成员、内容和所属组织
 */
public class ServiceRecord {
    private String id;
    private String serviceObjects;
    private String occurDate;
    private String occurPlace;
    private String serviceMembers;
    private String serviceContent;
    private Organization organization;

    public String getId() {
        return id;
    }

    public String getServiceObjects() {
        return serviceObjects;
    }

    public String getOccurDate() {
        return occurDate;
    }

    public String getOccurPlace() {
        return occurPlace;
    }

    public String getServiceMembers() {
        return serviceMembers;
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public Organization getOrganization() {
        return organization;
    }
}
