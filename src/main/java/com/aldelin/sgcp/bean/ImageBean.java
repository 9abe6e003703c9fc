/*
 * Immutable folder summary: all three values are set once in the constructor and only read
 * afterwards.
 */
package com.aldelin.sgcp.bean;

/**
 * 相册中的一个文件夹：名称、封面（第一张图片）和图片数
 */
public class ImageBean {
    private String folderName;
    private String topImagePath;
    private int imageCounts;

    public ImageBean(String folderName, String topImagePath, int imageCounts) {
        this.folderName = folderName;
        this.topImagePath = topImagePath;
        this.imageCounts = imageCounts;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getTopImagePath() {
        return topImagePath;
    }

    public int getImageCounts() {
        return imageCounts;
    }
}
