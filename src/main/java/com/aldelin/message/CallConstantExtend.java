/*
 * Call type codes carried in the status field of callvideo messages.
 */
package com.aldelin.message;

/**
 * callvideo 消息的通话类型：视频、语音单人通话，或多人房间邀请。
 */
public class CallConstantExtend {
    public static final int STATUS_VIDEO = 1;
    public static final int STATUS_AUDIO = 2;
    public static final int STATUS_ROOM = 3;
}
