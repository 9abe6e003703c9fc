/*
 * Read-only holder for a callvideo payload, filled by deserialization.
 */
package com.aldelin.messagecenter.api.data;

/**
 * callvideo 消息：status 为通话类型（CallConstantExtend），convId 为房间号，sourceId 为呼叫方。
 */
public class CallVideoData {
    /**
     * Expected to hold one of the CallConstantExtend values 1 to 3.
     */
    private int status;
    private String convId;
    private String sourceId;

    public int getStatus() {
        return status;
    }

    public String getConvId() {
        return convId;
    }

    public String getSourceId() {
        return sourceId;
    }
}
