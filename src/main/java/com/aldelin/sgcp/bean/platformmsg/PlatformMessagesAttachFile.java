/*
 * Getter-only attachment: the file's URL and display name, each null until assigned.
 */
package com.aldelin.sgcp.bean.platformmsg;

import java.io.Serializable;

/**
 * 平台消息的附件（含录音）
 */
public class PlatformMessagesAttachFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileActualUrl;
    private String fileName;

    public String getFileActualUrl() {
        return fileActualUrl;
    }

    public String getFileName() {
        return fileName;
    }
}
