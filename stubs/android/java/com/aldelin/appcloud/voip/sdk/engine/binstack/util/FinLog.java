package com.aldelin.appcloud.voip.sdk.engine.binstack.util;

import android.util.Log;

/**
 * Stand-in for the VoIP media engine SDK's logger (not served): writes to logcat.
 */
public class FinLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e("FinLog", msg);
    }
}
