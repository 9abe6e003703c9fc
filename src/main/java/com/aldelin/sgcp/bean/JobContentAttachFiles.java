/*
 * Getters only; unlike AttachFile it has no id, no local path and no setters.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * 工作内容的附件：文件名和服务器上的地址
 */
public class JobContentAttachFiles implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private String fileActualUrl;

    public String getFileName() {
        return fileName;
    }

    public String getFileActualUrl() {
        return fileActualUrl;
    }
}
