/*
 * Shared names and values for the call feature: Intent extra keys for the call screens, video
 * resolution and frame-rate setting keys, call-type values and default strings.
 */
package com.aldelin.appcloud.voip.sdk;

/**
 * voip请求常量
 */
public class VoipConstant {
    /**
     * Extra keys that VoipManager writes when starting a call page, covering room id, target id,
     * URLs, app key, namespace, conversation type, camera, observer, room-creator and call-action.
     * The receiving page has to read each extra under the same key.
     */
    public static final String EXTRA_ROOMID = "tqvoip.io.ROOMID";
    public static final String EXTRA_AppKey = "tqvoip.io.appKey";
    public static final String EXTRA_ClientNamespace = "tqvoip.io.clientNamespace";
    public static final String EXTRA_conversationType = "tqvoip.io.conversationType";
    public static final String EXTRA_TARGETID = "tqvoip.io.targetid";

    public static final String Default_APPID = "1234567890abcdefg";
    public static final int CONNECTION_REQUEST = 1;

    public static final String SERVER_HOST = "192.168.199.219";
    public static final String EXTRA_CAMERA = "tqvoip.io.EXTRA_CAMERA";
    public static final String EXTRA_OBSERVER = "tqvoip.io.EXTRA_OBSERVER";
    public static final String EXTRA_ROOM_CREATOR = "tqvoip.io.EXTRA_ROOM_CREATOR";
    public static final String EXTRA_SERVER_URL = "tqvoip.io.EXTRA_SERVER_URL";
    public static final String EXTRA_SEND_URL = "tqvoip.io.EXTRA_SEND_URL";
    public static final String EXTRA_callType = "callType";
    public static final String EXTRA_callAction = "callAction";
    public static final String EXTRA_CallDataParcelable = "com.aldelin.callDataParcelable";

    public static final String RESOLUTION = "RESOLUTION";
    public static final String FPS = "FPS";
    /**
     * Resolution values written as two dimensions joined by "x", listed from largest to smallest.
     */
    public static final String RESOLUTION_HIGH = "720x1280";
    public static final String RESOLUTION_MEDIUM = "480x640";
    public static final String RESOLUTION_LOW = "288x352";

    /**
     * Values that pair with the EXTRA_callType key, one for multi-party calls and one for
     * one-to-one calls.
     */
    public static final String callType_MULTI = "multi";
    public static final String callType_SINGLE = "single";
    public static final String NAMESPACE_DEFAULT = "com.aldelin.message.user";
}
