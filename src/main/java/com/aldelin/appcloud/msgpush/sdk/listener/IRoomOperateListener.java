/*
 * Single-method callback that receives the already parsed room event instead of raw arguments.
 */
package com.aldelin.appcloud.msgpush.sdk.listener;

import com.aldelin.appcloud.msgpush.sdk.bean.RoomOperateBean;

/**
 * 有人进群（joined）或离群（leaved）时的回调。
 */
public interface IRoomOperateListener {
    void call(RoomOperateBean bean);
}
