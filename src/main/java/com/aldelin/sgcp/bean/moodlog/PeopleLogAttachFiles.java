/*
 * Getter-only: id, display name and the URL of the stored file, each null until assigned.
 */
package com.aldelin.sgcp.bean.moodlog;

import java.io.Serializable;

/**
 * 心情日志的一个已上传附件
 */
public class PeopleLogAttachFiles implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String fileName;
    private String fileActualUrl;

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileActualUrl() {
        return fileActualUrl;
    }
}
