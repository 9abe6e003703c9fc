/*
 * Serializable attachment that describes either an uploaded file or a local one.
 * setAttachFileByFile fills it from a File, and convertToFile builds a File back from its path.
 */
package com.aldelin.sgcp.bean;

import java.io.File;
import java.io.Serializable;

/**
 * 附件：已上传的附件有id和fileActualUrl（服务器上的地址），本地文件只有filePath
 */
public class AttachFile implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String fileName;
    private String fileActualUrl;
    private String filePath;

    /** 由本地文件设置名称和路径 */
    public void setAttachFileByFile(File file) {
        fileName = file.getName();
        filePath = file.getPath();
    }

    public File convertToFile() {
        // If filePath was never set, new File(null) throws NullPointerException.
        return new File(filePath);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** 未上传的本地文件为null */
    public String getFileActualUrl() {
        return fileActualUrl;
    }

    public void setFileActualUrl(String fileActualUrl) {
        this.fileActualUrl = fileActualUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
