package com.aldelin.appcloud.msgpush.sdk.notification;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 通知栏参数。type（通知渠道）、context 和 SmallIcon 必须设置；
 * 其余字段由每条推送消息（PushNotifyRequestBean）填入。
 */
public class NotificationConfig {
    public int SmallIcon;
    public Bitmap LargeIcon;
    public Context context;
    /**
     * 通知渠道（Android 8.0 起每条通知都要有渠道）
     */
    public String type;
    /**
     * 点击通知打开的目标：activity（targetString 为类名）、url（targetString 为网址），其他值打开应用首页
     */
    public String targetType;
    public String targetString;
    /**
     * 打开 activity 时作为 Intent extras 的 JSON 对象，如 {"id":"12"}
     */
    public String targetParams;
    /**
     * 提醒方式，Notification.DEFAULT_* 的组合（1 声音，2 振动，0 静默）
     */
    public int remindType;
    public String title = "新消息";
    public String body = "";

    public boolean isReady() {
        return type != null && type.length() > 0 && context != null && SmallIcon != 0;
    }
}
