/*
 * Shows a NotificationConfig as a system notification. On API 26 and above the channel named by
 * config.type is created first. A builder is then filled with the icons, texts, default alerts and
 * auto-cancel. getTargetIntent picks what a tap opens. The static notifyId counter, shared by all
 * calls, gives each post a new id and each PendingIntent a distinct request code.
 */
package com.aldelin.appcloud.msgpush.sdk.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 把推送消息显示到系统通知栏，点击后按 targetType 打开页面、网址或应用首页。
 */
public class NotificationUtil {
    /**
     * Incremented just before each post, so the first notification gets id 1.
     */
    private static int notifyId = 0;

    public static void notification(NotificationConfig config, String eventType) {
        Context context = config.context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on. The channel id is also used as its visible name, and
        // creating a channel that already exists does not reset the importance the user chose.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(config.type, config.type,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // remindType goes straight into setDefaults as a DEFAULT_* bit mask. Auto-cancel removes
        // the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, config.type)
                .setSmallIcon(config.SmallIcon)
                .setContentTitle(config.title)
                .setContentText(config.body)
                .setDefaults(config.remindType)
                .setAutoCancel(true);
        if (config.LargeIcon != null) {
            builder.setLargeIcon(config.LargeIcon);
        }
        // The intent can be null only when the app has no launch activity, and then the
        // notification opens nothing when tapped.
        Intent intent = getTargetIntent(config);
        if (intent != null) {
            // A PendingIntent starts the activity from outside any existing task, which requires
            // NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code is notifyId before the increment at the notify call. For example,
            // the first call uses request code 0 and id 1, and the second uses 1 and 2. Earlier
            // notifications therefore keep their own PendingIntent and extras instead of being
            // overwritten by FLAG_UPDATE_CURRENT. FLAG_IMMUTABLE sets the mutability that newer
            // Android versions require.
            builder.setContentIntent(PendingIntent.getActivity(context, notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Tag and id together identify the notification. The id grows on every call, so new
        // notifications stack up rather than replace earlier ones.
        manager.notify(eventType, ++notifyId, builder.build());
    }

    /**
     * Returns a VIEW intent for "url" and an explicit intent for "activity". For any other type,
     * or when building the target throws, it returns the app's launch intent.
     */
    private static Intent getTargetIntent(NotificationConfig config) {
        Context context = config.context;
        try {
            if ("url".equals(config.targetType)) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(config.targetString));
            }
            if ("activity".equals(config.targetType)) {
                // An unknown class name throws ClassNotFoundException, which falls through to the
                // launch intent.
                Intent intent = new Intent(context, Class.forName(config.targetString));
                if (config.targetParams != null && config.targetParams.length() > 0) {
                    // Invalid JSON throws here too, so a bad targetParams discards the whole
                    // activity target, not just its extras.
                    JSONObject params = new JSONObject(config.targetParams);
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // optString turns every value into text, so {"id":12} arrives as the
                        // string extra id = "12".
                        intent.putExtra(key, params.optString(key));
                    }
                }
                return intent;
            }
        } catch (Exception e) {
            Log.e("msgpush notify", "通知目标无效: " + config.targetString, e);
        }
        // This returns null when the package has no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
