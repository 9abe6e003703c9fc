/*
 * Getter-only detail of one service record. It holds the team, the date and place as strings, and
 * the members and objects both as single strings and as lists, plus content and attachments.
 */
package com.aldelin.sgcp.bean.moodlog;

import com.aldelin.sgcp.bean.ServiceRecordAttachment;
import com.aldelin.sgcp.bean.ServiceRecordRelyMember;
import com.aldelin.sgcp.bean.ServiceRecordRelyObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条服务记录的详情：服务团队、时间地点、成员、对象、内容和附件
 */
public class ServiceRecordVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String teamId;
    private String teamName;
    private String occurDate;
    private String occurPlace;
    /**
     * serviceMembers and serviceObjects are single strings held alongside the members and objects
     * lists. Nothing in this class keeps the two forms in step.
     */
    private String serviceMembers;
    private String serviceObjects;
    private String serviceContent;
    /**
     * Both lists start empty, so their getters return a list, not null, unless something later
     * assigns null.
     */
    private List<ServiceRecordRelyMember> members = new ArrayList<ServiceRecordRelyMember>();
    private List<ServiceRecordRelyObject> objects = new ArrayList<ServiceRecordRelyObject>();
    /**
     * No initializer, so this list is null until assigned.
     */
    private List<ServiceRecordAttachment> serviceRecordAttachments;

    public String getId() {
        return id;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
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

    public String getServiceObjects() {
        return serviceObjects;
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public List<ServiceRecordRelyMember> getMembers() {
        return members;
    }

    public List<ServiceRecordRelyObject> getObjects() {
        return objects;
    }

    public List<ServiceRecordAttachment> getServiceRecordAttachments() {
        return serviceRecordAttachments;
    }
}
