/*
 * A bind-less Android service whose only behaviour is to ask the system to restart it after the
 * process is killed.
 */
package com.aldelin.appcloud.msgpush.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台常驻服务：进程在后台时保持存活，MsgPushManager 的 socket 连接（自带断线重连）随之保持。
 */
public class MsgPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
