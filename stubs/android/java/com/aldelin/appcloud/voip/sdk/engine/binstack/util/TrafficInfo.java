package com.aldelin.appcloud.voip.sdk.engine.binstack.util;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;

/**
 * Stand-in for the VoIP media engine SDK's traffic meter (not served): once a second it sends the
 * handler a message what=1 with the app's received and sent KB/s since the last tick, from
 * TrafficStats.
 */
public class TrafficInfo {

    public static class NetSpeed {
        public float rcvSpeed;
        public float sendSpeed;
    }

    private final Handler handler;
    private final int uid;
    private long lastRx;
    private long lastTx;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long rx = TrafficStats.getUidRxBytes(uid);
            long tx = TrafficStats.getUidTxBytes(uid);
            NetSpeed speed = new NetSpeed();
            speed.rcvSpeed = Math.max(0, rx - lastRx) / 1024f;
            speed.sendSpeed = Math.max(0, tx - lastTx) / 1024f;
            lastRx = rx;
            lastTx = tx;
            handler.obtainMessage(1, speed).sendToTarget();
            handler.postDelayed(this, 1000);
        }
    };

    public TrafficInfo(Context context, Handler handler) {
        this.handler = handler;
        this.uid = context.getApplicationInfo().uid;
    }

    public void startCalculateNetSpeed() {
        lastRx = TrafficStats.getUidRxBytes(uid);
        lastTx = TrafficStats.getUidTxBytes(uid);
        handler.postDelayed(tick, 1000);
    }

    public void stopCalculateNetSpeed() {
        handler.removeCallbacks(tick);
    }
}
