/*
 * Extends the issue-package class that has the same simple name, adding a description and a team
 * id, so code using both must qualify one of them.
 */
package com.aldelin.sgcp.bean;

/**
 * 服务队伍成员的可选项：label为成员名，desc为队伍名，value为"成员id-成员名-队伍id"
 */
public class AutoCompleteData extends com.aldelin.sgcp.bean.issue.AutoCompleteData {
    private static final long serialVersionUID = 1L;
    private String desc;
    private String teamId;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
