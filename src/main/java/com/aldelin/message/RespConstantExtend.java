/*
 * Adds a kick status after the two statuses inherited from RespConstant.
 */
package com.aldelin.message;

import com.aldelin.messagecenter.api.RespConstant;

/**
 * 在 RespConstant 之外的应答状态：被房间创建者踢出。
 */
public class RespConstantExtend extends RespConstant {
    public static final int STATUS_KICK = 3;
}
