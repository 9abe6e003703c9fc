package com.aldelin.messagecenter.api.data;

/**
 * callResp/kickResp 消息：status 为 RespConstant/RespConstantExtend 中的状态。
 */
public class CallRespData {
    private int status;

    public int getStatus() {
        return status;
    }
}
