/*
 * Request body posted as JSON to the push platform's REST endpoints. It has setters only and is
 * read only through Gson serialization.
 */
package com.aldelin.messagecenter.api;

/**
 * 发给消息推送平台restful接口的消息体（JSON）。
 * msgType 为事件名：join/leave 进出群，callResp/kickResp 通话应答与踢出，其他值原样作为推送事件名，
 * content 为推送内容。targetId 为空而 roomId 不为空时推送给群内所有成员。
 */
public class MessageInfo {
    private String clientNamespace;
    private String appKey;
    private String msgType;
    private String sourceId;
    private String targetId;
    private String roomId;
    /**
     * An Integer rather than an int, so an unset status stays null. A default Gson leaves null
     * fields out of the JSON entirely, and the same holds for the unset String fields.
     */
    private Integer status;
    private String content;

    public void setClientNamespace(String clientNamespace) {
        this.clientNamespace = clientNamespace;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
