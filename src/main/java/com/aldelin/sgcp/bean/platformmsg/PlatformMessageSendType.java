package com.aldelin.sgcp.bean.platformmsg;

/**
 * 平台消息的发送方式
 */
public class PlatformMessageSendType {
    /** 手动发送 */
    public static final int MANUAL_SNED = 0;
}
