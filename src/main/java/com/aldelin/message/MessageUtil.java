/*
 * Call signalling over the push platform. Each public sender builds a MessageInfo through newInfo,
 * with the message type, room, target and status, and with the current push login user as sender.
 * It then hands the request to the shared thread pool, which posts it through HttpUtil. Sending is
 * fire-and-forget: the returned Result is dropped and failures are only printed.
 */
package com.aldelin.message;

import com.aldelin.appcloud.library.deviceutils.ThreadUtil;
import com.aldelin.appcloud.msgpush.sdk.MsgPushManager;
import com.aldelin.appcloud.msgpush.sdk.util.HttpUtil;
import com.aldelin.messagecenter.api.MessageInfo;

/**
 * 通话信令：呼叫（callvideo）、应答（callResp）和踢出（kickResp）经消息推送平台的restful接口发给对方。
 * 调用方多在主线程（按钮、引擎回调），所以请求在工作线程中发出。发送方总是当前登录的推送用户。
 */
public class MessageUtil {

    /**
     * Forwards to the push SDK's parser, which keeps just the first argument.
     */
    public static String getMessage(Object... args) {
        return com.aldelin.appcloud.msgpush.sdk.util.MessageUtil.getMessage(args);
    }

    /**
     * status is a CallConstantExtend call type. Only callvideo also carries the appKey.
     */
    public static void sendCallData(String clientNamespace, String appKey, String roomId, String targetId,
                                    int status, String callServerUrl) {
        MessageInfo info = newInfo(clientNamespace, "callvideo", roomId, targetId, status);
        info.setAppKey(appKey);
        send(callServerUrl, info);
    }

    /**
     * status is a RespConstant value such as STATUS_OK or STATUS_REJECT.
     */
    public static void sendCallResp(String clientNamespace, String roomId, String targetId, String sendServerUrl,
                                    int status) {
        send(sendServerUrl, newInfo(clientNamespace, "callResp", roomId, targetId, status));
    }

    /**
     * The user being removed becomes the target, and the status is fixed to STATUS_KICK.
     */
    public static void sendKickResp(String clientNamespace, String roomId, String userId, String sendUrl) {
        send(sendUrl, newInfo(clientNamespace, "kickResp", roomId, userId, RespConstantExtend.STATUS_KICK));
    }

    private static MessageInfo newInfo(String clientNamespace, String msgType, String roomId, String targetId,
                                       int status) {
        MessageInfo info = new MessageInfo();
        info.setClientNamespace(clientNamespace);
        info.setMsgType(msgType);
        // The sender is read on the calling thread while the message is built, before it is
        // queued.
        info.setSourceId(MsgPushManager.getInstance().getUserName());
        info.setTargetId(targetId);
        info.setRoomId(roomId);
        info.setStatus(status);
        return info;
    }

    /**
     * The caller gets no feedback: neither the Result nor any error comes back.
     */
    private static void send(final String url, final MessageInfo info) {
        ThreadUtil.executThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.sendMsg(url, info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
