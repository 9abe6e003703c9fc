package com.aldelin.sgcp.bean.platformmsg;

/**
 * 平台消息类型
 */
public class PlatformMessageType {
    /** 普通消息 */
    public static final int GENERAL_MESSAGE = 0;
}
