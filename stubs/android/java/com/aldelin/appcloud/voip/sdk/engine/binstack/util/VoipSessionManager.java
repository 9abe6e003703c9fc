package com.aldelin.appcloud.voip.sdk.engine.binstack.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the VoIP media engine SDK's settings store (not served): SharedPreferences
 * "voip_session", holding the device's engine id "voip_uuid" made once at VoipEngine.init.
 */
public class VoipSessionManager {
    private static final VoipSessionManager instance = new VoipSessionManager();
    private SharedPreferences preferences;

    public static VoipSessionManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("voip_session", Context.MODE_PRIVATE);
        if (preferences.getString("voip_uuid", null) == null) {
            preferences.edit().putString("voip_uuid", UUID.randomUUID().toString()).apply();
        }
    }

    public String getString(String key) {
        return preferences == null ? null : preferences.getString(key, null);
    }
}
