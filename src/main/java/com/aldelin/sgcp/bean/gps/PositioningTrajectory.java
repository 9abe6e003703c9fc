/*
 * Holds only an organization name, read through getOrgName; nothing in this class assigns it.
 */
package com.aldelin.sgcp.bean.gps;

/**
 * 上报的定位轨迹，服务器保存后返回，带所属组织名
 */
public class PositioningTrajectory {
    private String orgName;

    public String getOrgName() {
        return orgName;
    }
}
