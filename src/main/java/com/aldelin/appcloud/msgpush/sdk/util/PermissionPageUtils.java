/*
 * Checks the app-level notification switch that the user controls in system settings.
 */
package com.aldelin.appcloud.msgpush.sdk.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知栏权限检查（用户可在系统设置里关闭本应用的通知）。
 */
public class PermissionPageUtils {

    public static boolean isNotificationEnabled(Context context) {
        // When this is false, posted notifications are not shown.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
