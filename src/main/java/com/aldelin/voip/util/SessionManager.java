/*
 * Lazily builds one process-wide reader of the call-settings preferences and returns stored
 * strings from it.
 */
package com.aldelin.voip.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通话设置（分辨率 RESOLUTION、帧率 FPS 等），存于 SharedPreferences "voip_settings"。未设置时为 null。
 */
public class SessionManager {
    private static SessionManager instance;
    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        // Uses the application context, so the singleton keeps no Activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("voip_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so concurrent first calls build one instance; later calls ignore their
     * context.
     */
    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
