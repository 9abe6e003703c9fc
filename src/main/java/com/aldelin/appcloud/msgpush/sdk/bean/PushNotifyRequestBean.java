/*
 * Read-only holder for one push notification's fields, filled from JSON and read through getters.
 * It has no setters, so its values come only from deserialization.
 */
package com.aldelin.appcloud.msgpush.sdk.bean;

/**
 * 推送通知的内容（JSON）：标题、正文、大图地址（http开头时下载作大图标），
 * 点击后打开的目标（openAppType/openAppPath/openAppParams，见 NotificationUtil）和提醒方式。
 */
public class PushNotifyRequestBean {
    private String title;
    private String content;
    private String icon;
    private String image;
    private String openAppType;
    private String openAppPath;
    private String openAppParams;
    /**
     * This is a primitive int, so it reads as 0 when the JSON leaves it out.
     */
    private int remindType;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getOpenAppType() {
        return openAppType;
    }

    public String getOpenAppPath() {
        return openAppPath;
    }

    public String getOpenAppParams() {
        return openAppParams;
    }

    public int getRemindType() {
        return remindType;
    }
}
