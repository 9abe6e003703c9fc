/*
 * Call response status codes carried in MessageInfo.status.
 */
package com.aldelin.messagecenter.api;

/**
 * callResp 消息的状态：对方接听或拒绝。
 */
public class RespConstant {
    public static final int STATUS_OK = 1;
    public static final int STATUS_REJECT = 2;
}
