/*
 * Adds a message type on top of the base room parameters when the MessageInfo is built.
 */
package com.aldelin.appcloud.msgpush.sdk.bean;

import com.aldelin.messagecenter.api.MessageInfo;

/**
 * 进群/离群请求：msgType 为 join 或 leave。
 */
public class RoomBean extends RoomBaseBean {
    private String msgType;

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    @Override
    public MessageInfo toMessageInfo() {
        // Starting from the base result keeps the field mapping in one place.
        MessageInfo info = super.toMessageInfo();
        info.setMsgType(msgType);
        return info;
    }
}
