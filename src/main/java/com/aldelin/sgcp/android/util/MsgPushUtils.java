/*
 * Starts and stops the push and call SDKs around a login session. initMsgPush builds one base
 * address from the HTTP host and the saved or default push port, and forms every endpoint by
 * appending a string resource to it. It initializes push with a connect callback that logs in,
 * registers the notice event, and then initializes the call SDK. onDestory shuts down both, the
 * call SDK first.
 */
package com.aldelin.sgcp.android.util;

import android.content.Context;
import android.util.Log;

import com.aldelin.appcloud.msgpush.sdk.MsgConfig;
import com.aldelin.appcloud.msgpush.sdk.MsgPushManager;
import com.aldelin.appcloud.msgpush.sdk.listener.IConnectListener;
import com.aldelin.appcloud.msgpush.sdk.listener.ILoginListener;
import com.aldelin.appcloud.msgpush.sdk.listener.IMsgListener;
import com.aldelin.appcloud.msgpush.sdk.notification.NotificationConfig;
import com.aldelin.appcloud.voip.sdk.VoipConfig;
import com.aldelin.appcloud.voip.sdk.VoipConstant;
import com.aldelin.appcloud.voip.sdk.VoipManager;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.SPlConstant;
import com.aldelin.sgcp.util.http.HttpConfing;

/**
 * 登录后启动消息推送和音视频通话，退出时关闭。
 * 推送服务与 HTTP 服务同一主机，端口为 LoginActivity 偏好中的 push_port，未设置时为 push_port_d。
 */
public class MsgPushUtils {
    private static final String TAG = "MsgPushUtils";
    /** 以此事件名推送的消息显示为系统通知 */
    public static final String NOTICE_EVENT = "notice";

    /**
     * 先连接推送并以 clientName 登录，再初始化音视频通话（它在推送的连接上注册来电事件）
     *
     * @param clientName 推送用户名，"aaabbb"+手机号
     */
    public static void initMsgPush(Context context, final String clientName) {
        Context app = context.getApplicationContext();
        // A stored 0, or no stored value at all, falls back to the push_port_d resource. For
        // example, a saved 9000 is appended after the host and a colon.
        int port = app.getSharedPreferences(SPlConstant.LOGIN_SP_NAME, Context.MODE_PRIVATE)
                .getInt(SPlConstant.PUSH_PORT_KEY, 0);
        String base = "http://" + HttpConfing.HOST + ":"
                + (port == 0 ? app.getString(R.string.push_port_d) : String.valueOf(port));
        String sendUrl = base + app.getString(R.string.action_push_send);
        MsgConfig config = MsgConfig.getInstance().setContext(app).setSocketUrl(base).setSendUrl(sendUrl)
                .setAppKey(VoipConstant.Default_APPID).setClientNameSpace(VoipConstant.NAMESPACE_DEFAULT)
                .setGetRoomMembersUrl(base + app.getString(R.string.action_push_room_members))
                .setGetMyRoomsUrl(base + app.getString(R.string.action_push_my_rooms))
                .setConnectListener(new IConnectListener() {
                    @Override
                    public void call(Object... args) {
                        // Login is sent from inside the connect callback, so it happens only after
                        // the socket reports a connection, each time that callback fires.
                        MsgPushManager.getInstance().login(clientName, new ILoginListener() {
                            @Override
                            public void call(Object... args) {
                                Log.i(TAG, "推送已登录: " + clientName);
                            }
                        });
                    }
                });
        // 用户名拼进连接地址，须在init之前设置
        config.setUserName(clientName);
        MsgPushManager.getInstance().init(config);

        NotificationConfig notice = new NotificationConfig();
        notice.context = app;
        notice.type = NOTICE_EVENT;
        notice.SmallIcon = android.R.drawable.stat_notify_chat;
        // Failures here are logged and swallowed. Push stays initialized even if notice
        // registration or the call SDK fails, and the caller is never told.
        try {
            // The listener body is empty. The NotificationConfig passed alongside carries the
            // context, event type and small icon for the notification.
            MsgPushManager.getInstance().regListener(NOTICE_EVENT, new IMsgListener() {
                @Override
                public void call(Object... args) {
                }
            }, notice);
            // The same base address serves as socket, send, media and sniffer server; only the
            // token and call paths differ.
            VoipManager.getInstance().init(app, new VoipConfig.Builder().setSocketUrl(base).setSendUrl(sendUrl)
                    .setTokenServerURL(base + app.getString(R.string.action_voip_token))
                    .setCallServerUrl(base + app.getString(R.string.action_voip_call))
                    .setAppKey(VoipConstant.Default_APPID).setClientNameSpace(VoipConstant.NAMESPACE_DEFAULT)
                    .setCmpServer(base).setSnifferServer(base).build());
        } catch (Exception e) {
            Log.e(TAG, "消息推送/音视频通话启动失败", e);
        }
    }

    /**
     * 注销推送用户并断开推送和音视频通话
     */
    public static void onDestory() {
        // The call SDK is closed before the push connection it was set up on is destroyed.
        VoipManager.getInstance().close();
        // 推送尚未登录时 close 不断开，这里断开
        MsgPushManager.getInstance().onDestroy();
    }
}
