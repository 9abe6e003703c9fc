/*
 * Uses the push platform's login user name as this device's id in the call engine.
 */
package com.aldelin.appcloud.voip.sdk.util;

import com.aldelin.appcloud.msgpush.sdk.MsgPushManager;

/**
 * 本机在通话引擎中的用户标识。取推送平台的登录用户名，这样引擎报来的对方标识
 * （进出房间、踢人）就是推送平台上可以送达的用户。
 */
public class VoipCheckUtil {

    public static String getDeviceId() {
        return MsgPushManager.getInstance().getUserName();
    }
}
