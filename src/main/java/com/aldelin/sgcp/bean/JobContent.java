/*
 * Read-only work-item record with getters only. Most of its dates are kept as strings; editorDate
 * is the only field held as a Date.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 动态工作、信息化进程的一条工作内容：所属组织、标题、内容、截止时间、编辑人、编辑时间和附件
 */
public class JobContent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private Organization organization;
    private String jobContentTitle;
    private String jobContentMatter;
    private String createDate;
    /**
     * Kept as the raw string that was received; its allowed values are not defined here.
     */
    private String isoverdate;
    private String workEditor;
    private Date editorDate;
    /**
     * Null when no attachment list was set, so callers must check before iterating.
     */
    private List<JobContentAttachFiles> workFiles;

    public String getId() {
        return id;
    }

    public Organization getOrganization() {
        return organization;
    }

    public String getJobContentTitle() {
        return jobContentTitle;
    }

    public String getJobContentMatter() {
        return jobContentMatter;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getIsoverdate() {
        return isoverdate;
    }

    public String getWorkEditor() {
        return workEditor;
    }

    public Date getEditorDate() {
        return editorDate;
    }

    public List<JobContentAttachFiles> getWorkFiles() {
        return workFiles;
    }
}
