/*
 * Collects namespace, room and user identifiers through setters and turns them into a MessageInfo
 * request body.
 */
package com.aldelin.appcloud.msgpush.sdk.bean;

import com.aldelin.messagecenter.api.MessageInfo;

/**
 * 群查询的参数：roomId 查群成员，userId 查该用户所在的群。
 */
public class RoomBaseBean {
    private String clientNamespace;
    private String roomId;
    private String userId;

    public void setClientNamespace(String clientNamespace) {
        this.clientNamespace = clientNamespace;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * userId is carried as sourceId, and fields that were never set stay null. Subclasses start
     * from this result instead of building their own.
     */
    public MessageInfo toMessageInfo() {
        MessageInfo info = new MessageInfo();
        info.setClientNamespace(clientNamespace);
        info.setRoomId(roomId);
        info.setSourceId(userId);
        return info;
    }
}
