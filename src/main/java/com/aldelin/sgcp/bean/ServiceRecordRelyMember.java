/*
 * Read-only serializable entry holding a member's id, name and team id, with no setters.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * 服务记录的一个服务成员
 */
public class ServiceRecordRelyMember implements Serializable {
    private static final long serialVersionUID = 1L;
    private String memberId;
    private String memberName;
    private String teamId;

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getTeamId() {
        return teamId;
    }
}
