/*
 * Single-field record with only a getter; it is not Serializable.
 */
package com.aldelin.sgcp.bean;

/**
 * 首页轮播图片：largeResolutionPower为大图的地址（服务器相对路径或完整url）
 */
public class MobilePictureInfo {
    private String largeResolutionPower;

    public String getLargeResolutionPower() {
        return largeResolutionPower;
    }
}
