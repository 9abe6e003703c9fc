/*
 * Parses a room join or leave event payload into room and user ids.
 */
package com.aldelin.appcloud.msgpush.sdk.bean;

import com.google.gson.Gson;

/**
 * joined/leaved 事件的内容：哪个用户进出了哪个群。
 */
public class RoomOperateBean {
    private String roomId;
    private String userId;

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 解析失败或内容为空时返回 null。
     */
    public static RoomOperateBean toRoomOperateBean(String json) {
        try {
            // Gson returns null for null or empty input, and malformed JSON throws an exception,
            // which the catch also turns into null.
            return new Gson().fromJson(json, RoomOperateBean.class);
        } catch (Exception e) {
            return null;
        }
    }
}
