/*
 * Owns the single socket.io client for the push service together with the config it was built
 * from. init builds the socket from MsgConfig.getSocketUrl4Params and hands it to
 * NewMsgPushService, which attaches the connect, disconnect and error callbacks and connects;
 * those callbacks reach back here through getInstance. Event listeners registered through the reg
 * methods are wrapped and kept in listenerMap by event name, so reconnect can attach them to a new
 * socket and doDisConnect can detach them. The expected order is init, wait for the connect
 * callback, then login, register and send; the send and room calls post over HTTP on a worker
 * thread and report a Result, and onDestroy tears everything down.
 */
package com.aldelin.appcloud.msgpush.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.aldelin.appcloud.library.deviceutils.ThreadUtil;
import com.aldelin.appcloud.msgpush.sdk.bean.PushNotifyRequestBean;
import com.aldelin.appcloud.msgpush.sdk.bean.RoomBaseBean;
import com.aldelin.appcloud.msgpush.sdk.bean.RoomBean;
import com.aldelin.appcloud.msgpush.sdk.bean.RoomOperateBean;
import com.aldelin.appcloud.msgpush.sdk.listener.IConnectListener;
import com.aldelin.appcloud.msgpush.sdk.listener.ILoginListener;
import com.aldelin.appcloud.msgpush.sdk.listener.IMsgListener;
import com.aldelin.appcloud.msgpush.sdk.listener.IRoomOperateListener;
import com.aldelin.appcloud.msgpush.sdk.listener.ISendListener;
import com.aldelin.appcloud.msgpush.sdk.notification.NotificationConfig;
import com.aldelin.appcloud.msgpush.sdk.notification.NotificationUtil;
import com.aldelin.appcloud.msgpush.sdk.util.ClientNameSpaceUtil;
import com.aldelin.appcloud.msgpush.sdk.util.HttpUtil;
import com.aldelin.appcloud.msgpush.sdk.util.IconUtil;
import com.aldelin.appcloud.msgpush.sdk.util.MessageUtil;
import com.aldelin.appcloud.msgpush.sdk.util.PermissionPageUtils;
import com.aldelin.messagecenter.api.MessageInfo;
import com.aldelin.messagecenter.api.Result;
import com.aldelin.messagecenter.api.util.StringUtil;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 前端Socket操作管理类
 *
 */
public class MsgPushManager {
    private static MsgPushManager instance;
    NewMsgPushService newMsgPushService;
    private Socket mSocket;
    private MsgConfig msgConfig;
    private String mUserName;//用户登录用的标识,同时也是离线消息的凭据
    /**
     * Set by the connect callback (and the default connect listener) and cleared by the disconnect
     * callback and onDestroy; login and all send methods test this field, whereas isConnect() asks
     * the socket itself.
     */
    private boolean isConnect = false;//是否已经连接
    /**
     * Event name to wrapper listener; each event name holds one listener, and the reg methods
     * ignore a later registration for a name already present.
     */
    private ConcurrentMap<String, Emitter.Listener> listenerMap = new ConcurrentHashMap<>();//侦听器集合

    /**
     * Set once a socket has been built; blocks repeated init until onDestroy clears it.
     */
    private boolean isInited = false;//是否已启动
    private boolean isDoneConnect = false;//是否完成连接

    public static MsgPushManager getInstance() {
        if (instance == null) {
            instance = new MsgPushManager();
        }
        return instance;
    }

    /**
     * Parses incoming notification payloads in the regListener overload that takes a
     * NotificationConfig.
     */
    Gson gson = new Gson();

    /**
     * Puts under the map's lock so it cannot interleave with doDisConnect's detach-and-clear loop;
     * put replaces an existing entry, so the callers check containsKey first.
     */
    private void putListenerMap(String key, Emitter.Listener obj) {
        if (listenerMap != null) {
            synchronized (listenerMap) {
                listenerMap.put(key, obj);
            }
        }
    }

    /**
     * 初始化通讯服务
     *
     * @param config
     */
    public void init(MsgConfig config) {
        // A null config or one failing isReady is ignored without error and no socket is built.
        if (config != null && config.isReady()) {
            // Mutates the caller's config so that a connect callback always exists for
            // NewMsgPushService to invoke.
            if (config.getConnectListener() == null) {
                config.setConnectListener(new IConnectListener() {
                    @Override
                    public void call(Object... objects) {
                        setConnect(true);
                    }
                });
            }
            // A repeat init while connected with a different socket URL stores the new config and
            // reconnects on a new socket built from it, then returns.
            if (isInited && isConnect() && msgConfig != null && !config.getSocketUrl().equals(msgConfig.getSocketUrl())) {
                msgConfig = config;
                reconnect();
                return;
            }
            // Any other repeat init, such as the same URL or no live socket, is ignored and the
            // stored config is kept.
            if (isInited) {
                return;
            }
            if (listenerMap == null) {
                listenerMap = new ConcurrentHashMap<String, Emitter.Listener>();
            }
            // Must be stored before the socket connects, since the connect and error callbacks
            // read the listeners from msgConfig.
            msgConfig = config;
            IO.Options options = new IO.Options();
            try {
                // mSocket has to be assigned before initSocket, which fetches the socket through
                // getSocket rather than taking it as an argument.
                mSocket = IO.socket(config.getSocketUrl4Params(), options);
                newMsgPushService = new NewMsgPushService();
                newMsgPushService.initSocket();
                isInited = true;
            } catch (Exception e) {
                // msgConfig stays set to the new config even though no socket exists, and the
                // cause is rethrown unchecked.
                isInited = false;
                throw new RuntimeException(e);
            }
        }


    }

    /**
     * 得到配置信息
     *
     * @return
     */
    public MsgConfig getMsgConfig() {
        return msgConfig;
    }

    /**
     * Only works after init. Builds a new socket from the current config, so updated token or user
     * name take effect, then swaps it in before initSocket reads it through getSocket. Every saved
     * listener is attached to the new socket, and a new NewMsgPushService attaches the connection
     * callbacks and connects.
     */
    public void reconnect() {
        if (isInited && msgConfig != null && msgConfig.isReady()) {
            IO.Options options = new IO.Options();
            try {
                Socket oldSocket = mSocket;
                mSocket = IO.socket(msgConfig.getSocketUrl4Params(), options);
                if (oldSocket != null) {
                    // Removing every handler before close keeps the old socket's disconnect event
                    // from reaching the callback and marking the new connection as down.
                    oldSocket.off();
                    oldSocket.close();
                }
                if (listenerMap != null) {
                    for (Map.Entry<String, Emitter.Listener> entry : listenerMap.entrySet()) {
                        mSocket.on(entry.getKey(), entry.getValue());
                    }
                }
                newMsgPushService = new NewMsgPushService();
                newMsgPushService.initSocket();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Read by NewMsgPushService on connect; it reads msgConfig, which doDisConnect sets to null.
     */
    protected IConnectListener getConnectListener() {
        return msgConfig.getConnectListener();
    }

    // 连接服务
    protected void setConnect(boolean conn) {
        this.isConnect = conn;
    }

    // 是否连接
    public boolean isConnect() {
        // Reflects the live socket, so it can differ from the isConnect field, for example between
        // a reconnect and its connect callback.
        if (mSocket != null && mSocket.connected()) {
            return true;
        } else {
            return false;
        }

    }

    // 连接异常调用
    protected void onConnectError(Object... objs) {
        if (msgConfig.getmIConnectErrorListner() != null) {
            msgConfig.getmIConnectErrorListner().call(objs);
        }
    }


    /**
     * 销毁通讯
     */
    public void destroy() {
        // Only closes the socket; flags, user name, saved listeners and config stay as they are,
        // unlike onDestroy.
        if (mSocket != null) {
            mSocket.close();
        }
    }

    protected Socket getSocket() {
        return mSocket;
    }


    //注册登录用户标识
    public void login(final String userName, final ILoginListener listener) {
        // Skipped silently until the connect callback has fired. Each call replaces the "login"
        // reply listener registered by the previous call.
        if (isConnect) {
            // The old reply listener must leave the map first, because regListener ignores an
            // event name already in it and would keep the previous call's callback.
            Emitter.Listener oldLogin = listenerMap != null ? listenerMap.remove("login") : null;
            if (oldLogin != null) {
                mSocket.off("login", oldLogin);
            }
            regListener("login", new IMsgListener() {

                @Override
                public void call(Object... objects) {
                    // The user name is stored only when the server's login reply arrives, so
                    // isLogined stays false until then.
                    mUserName = userName;
                    listener.call(objects);
                }
            });
            // Sends the namespaced client id rather than the raw user name, the same id that
            // getSocketUrl4Params puts in the URL.
            mSocket.emit("login", ClientNameSpaceUtil.generateClientId(msgConfig.getClientNameSpace(), userName));
        }
    }

    //确保login返回后才使用
    public String getUserName() {
        return mUserName;
    }

    public boolean isLogined() {
        // True once a login reply has stored a non-empty name; logout and onDestroy clear it.
        if (mUserName != null && mUserName.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    //注销用户
    public void logout() {
        // The logout event is emitted only when a name is held, and the name is cleared at once
        // without waiting for any reply.
        if (mUserName != null) {
            mSocket.emit("logout", ClientNameSpaceUtil.generateClientId(msgConfig.getClientNameSpace(), mUserName));
        }

        mUserName = null;
    }

    /**
     * 注册断线等事件
     *
     * @param evenType
     */
    public void regListener(String evenType, final IMsgListener listner) {
        // Nothing is registered before init or after doDisConnect, since no socket exists then.
        if (mSocket == null) {
            return;
        }
        // Connection success is delivered through MsgConfig's connect listener, which
        // NewMsgPushService attaches itself.
        if (Socket.EVENT_CONNECT.equals(evenType)) {
            //这个连线事件不让这一次注册
            return;
        }
        if (listenerMap == null) {
            listenerMap = new ConcurrentHashMap<String, Emitter.Listener>();
        } else {
            // The first registration for an event wins; a later listener for the same name is
            // dropped silently unless its entry is removed first, as login does.
            if (listenerMap.containsKey(evenType)) {
                return;
            }
        }

        Emitter.Listener listener = new Emitter.Listener() {

            @Override
            public void call(Object... objects) {
                listner.call(objects);
            }
        };
        // Saved before attaching so that reconnect re-attaches it and doDisConnect detaches it.
        putListenerMap(evenType, listener);
        /**
         * 目前的监听写死了，如果不满足要求，再动态配置么？
         */
        mSocket.on(evenType, listener);
    }

    /**
     * 监听进群
     *
     * @param listner
     */
    public void regJoinRoomListener(final IRoomOperateListener listner) {
        // Uses the fixed event name "joined", which shares the map with regListener, so whichever
        // of the two registers that name first blocks the other.
        if (mSocket == null) {
            return;
        }


        if (listenerMap == null) {
            listenerMap = new ConcurrentHashMap<String, Emitter.Listener>();
        } else {
            if (listenerMap.containsKey("joined")) {
                return;
            }
        }

        Emitter.Listener listener = new Emitter.Listener() {

            @Override
            public void call(Object... objects) {
                // The payload is pulled out by MessageUtil and converted; events that yield no
                // bean are not passed on.
                RoomOperateBean bean = RoomOperateBean.toRoomOperateBean(MessageUtil.getMessage(objects));
                if (bean != null) {
                    listner.call(bean);
                }

            }
        };
        putListenerMap("joined", listener);
        /**
         * 目前的监听写死了，如果不满足要求，再动态配置么？
         */
        mSocket.on("joined", listener);
    }

    /**
     * 监听离群
     *
     * @param listner
     */
    public void regLeaveRoomListener(final IRoomOperateListener listner) {
        // Same as the join listener for the "leaved" event.
        if (mSocket == null) {
            return;
        }


        if (listenerMap == null) {
            listenerMap = new ConcurrentHashMap<String, Emitter.Listener>();
        } else {
            if (listenerMap.containsKey("leaved")) {
                return;
            }
        }

        Emitter.Listener listener = new Emitter.Listener() {

            @Override
            public void call(Object... objects) {
                RoomOperateBean bean = RoomOperateBean.toRoomOperateBean(MessageUtil.getMessage(objects));
                if (bean != null) {
                    listner.call(bean);
                }

            }
        };
        putListenerMap("leaved", listener);
        /**
         * 目前的监听写死了，如果不满足要求，再动态配置么？
         */
        mSocket.on("leaved", listener);
    }

    /**
     * 注册聊天/告警等事件
     *
     * @param evenType
     * @param listner
     */
    public void regListener(final String evenType, final IMsgListener listner, final NotificationConfig config) throws Exception {
        // The app listener runs for every event first; the notification is built after it, only
        // when the NotificationConfig is ready.
        if (mSocket == null) {
            return;
        }
        if (Socket.EVENT_CONNECT.equals(evenType)) {
            //这个连线事件不让这一次注册
            return;
        }
        if (listenerMap == null) {
            listenerMap = new ConcurrentHashMap<String, Emitter.Listener>();
        } else {
            if (listenerMap.containsKey(evenType)) {
                return;
            }
        }


        Emitter.Listener listener = new Emitter.Listener() {

            @Override
            public void call(Object... objects) {
                listner.call(objects);


                if (config.isReady()) {

                    try {
                        String msg = MessageUtil.getMessage(objects);
                        // The payload is read as JSON for PushNotifyRequestBean; bad JSON or a
                        // null bean ends in the catch below, with no notification shown.
                        PushNotifyRequestBean norRequestBean = gson.fromJson(msg, PushNotifyRequestBean.class);

                        // Without notification permission only a log line is written; the app
                        // listener has already run.
                        if (!PermissionPageUtils.isNotificationEnabled(config.context)) {
                            Log.e("msgpush notify", "未开启通知栏权限,请在系统设置中开启通知栏权限");
                            return;
                        }

                        // A fresh config per message keeps the per-message target, title, body and
                        // large icon out of the shared config; only icon, context and type are
                        // copied.
                        final NotificationConfig newconfig = new NotificationConfig();
                        newconfig.SmallIcon = config.SmallIcon;
                        newconfig.context = config.context;
                        newconfig.type = config.type;

                        newconfig.targetType = norRequestBean.getOpenAppType();
                        newconfig.targetString = norRequestBean.getOpenAppPath();
                        newconfig.targetParams = norRequestBean.getOpenAppParams();
                        newconfig.remindType = norRequestBean.getRemindType();


                        final String title = norRequestBean.getTitle();
                        final String content = norRequestBean.getContent();
                        norRequestBean.getIcon();
                        final String image = norRequestBean.getImage();
                        // Title and body are set only when non-empty, otherwise NotificationConfig
                        // keeps its own values.
                        if (!StringUtil.isEmpty(title)) {
                            newconfig.title = norRequestBean.getTitle();
                        }
                        if (!StringUtil.isEmpty(content)) {
                            newconfig.body = norRequestBean.getContent();
                        }


                        // Only image values starting with "http" are fetched as a large icon; any
                        // other image is ignored and a plain notification is shown.
                        if (!StringUtil.isEmpty(image) && image.startsWith("http")) {
                            // 大图需联网下载，不在主线程执行
                            if (ThreadUtil.isMainThread()) {
                                ThreadUtil.executThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doLargIconNotify(image, evenType, newconfig);
                                    }
                                });
                            } else {
                                doLargIconNotify(image, evenType, newconfig);
                            }
                        } else {
                            NotificationUtil.notification(newconfig, evenType);

                        }

                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        // A config that is not ready yields only a printed stack trace and no
                        // notification.
                        throw new Exception("创建通知栏参数不全：必须设置type,context,SmallIcon");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        putListenerMap(evenType, listener);
        /**
         * 目前的监听写死了，如果不满足要求，再动态配置么？
         */
        mSocket.on(evenType, listener);
    }

    private void doLargIconNotify(final String image, String evenType, final NotificationConfig newconfig) {

        // The notification is shown even when no bitmap comes back, just without a large icon.
        Bitmap bitmap = IconUtil.getIcon(image, newconfig.context);
        if (bitmap != null) {
            newconfig.LargeIcon = bitmap;
        }
        NotificationUtil.notification(newconfig, evenType);
    }

    /**
     * 发送消息
     * 在这发送
     *
     * @param info
     * @param listener
     */
    public void sendMsg(final MessageInfo info, final ISendListener listener) {
        // Dropped silently, with the listener never called, unless the connect flag is set and
        // sendUrl is non-blank.
        if (isConnect && msgConfig.getSendUrl() != null && msgConfig.getSendUrl().trim().length() != 0) {
            if (msgConfig.getClientNameSpace() != null && msgConfig.getClientNameSpace().length() > 0) {
                // Writes the namespace into the caller's MessageInfo.
                info.setClientNamespace(msgConfig.getClientNameSpace());
            }
            // The HTTP call runs on a worker thread and the listener is called there; on an
            // exception only a stack trace is printed and the listener is not called.
            ThreadUtil.executThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Result result = HttpUtil.sendMsg(msgConfig.getSendUrl(), info);
                        if (listener != null) {
                            listener.call(result);
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();

                    }

                }
            });

        }
    }

    /**
     * 进群
     *
     * @param info
     * @param listener
     */
    public void joinRoom(final RoomBean info, final ISendListener listener) {
        if (isConnect && msgConfig.getSendUrl() != null && msgConfig.getSendUrl().trim().length() != 0) {
            if (msgConfig.getClientNameSpace() != null && msgConfig.getClientNameSpace().length() > 0) {
                info.setClientNamespace(msgConfig.getClientNameSpace());
            }
            // Joining reuses the send endpoint: the room bean is tagged "join" and converted to a
            // MessageInfo.
            info.setMsgType("join");
            ThreadUtil.executThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Result result = HttpUtil.sendMsg(msgConfig.getSendUrl(), info.toMessageInfo());
                        if (listener != null) {
                            listener.call(result);
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();

                    }

                }
            });

        }
    }

    /**
     * 离开群
     *
     * @param info
     * @param listener
     */
    public void leaveRoom(final RoomBean info, final ISendListener listener) {
        if (isConnect && msgConfig.getSendUrl() != null && msgConfig.getSendUrl().trim().length() != 0) {
            if (msgConfig.getClientNameSpace() != null && msgConfig.getClientNameSpace().length() > 0) {
                info.setClientNamespace(msgConfig.getClientNameSpace());
            }
            // Same path as joinRoom, tagged "leave".
            info.setMsgType("leave");
            ThreadUtil.executThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Result result = HttpUtil.sendMsg(msgConfig.getSendUrl(), info.toMessageInfo());
                        if (listener != null) {
                            listener.call(result);
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();

                    }

                }
            });

        }
    }

    /**
     * 获取群成员
     *
     * @param info
     * @param listener
     */
    public void getRoomMembers(final RoomBaseBean info, final ISendListener listener) {
        // The gate tests sendUrl, but the request goes to getRoomMembersUrl, which isReady does
        // not check.
        if (isConnect && msgConfig.getSendUrl() != null && msgConfig.getSendUrl().trim().length() != 0) {
            if (msgConfig.getClientNameSpace() != null && msgConfig.getClientNameSpace().length() > 0) {
                info.setClientNamespace(msgConfig.getClientNameSpace());
            }
            ThreadUtil.executThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Result result = HttpUtil.sendMsg(msgConfig.getGetRoomMembersUrl(), info.toMessageInfo());
                        if (listener != null) {
                            listener.call(result);
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();

                    }

                }
            });

        }
    }

    /**
     * 获取我的群记录
     *
     * @param info
     * @param listener
     */
    public void getMyRooms(final RoomBaseBean info, final ISendListener listener) {
        // As getRoomMembers, but the request goes to getMyRoomsUrl.
        if (isConnect && msgConfig.getSendUrl() != null && msgConfig.getSendUrl().trim().length() != 0) {
            if (msgConfig.getClientNameSpace() != null && msgConfig.getClientNameSpace().length() > 0) {
                info.setClientNamespace(msgConfig.getClientNameSpace());
            }
            ThreadUtil.executThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Result result = HttpUtil.sendMsg(msgConfig.getGetMyRoomsUrl(), info.toMessageInfo());
                        if (listener != null) {
                            listener.call(result);
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();

                    }

                }
            });

        }
    }

    public void onDestroy() {

        // The service's disconnect emits the leave event, logs out, removes callbacks and calls
        // doDisConnect, which clears the listeners, config and socket; the flags are reset
        // afterwards so a later init builds everything anew.
        if (newMsgPushService != null) {
            newMsgPushService.onDestroy();
        }
        isInited = false;
        isConnect = false;
        mUserName = null;
    }



    public void doDisConnect() {
        if (listenerMap != null) {
            // Detaching and clearing happen under the same lock putListenerMap uses; an exception
            // is printed and the fields below are still cleared.
            synchronized (listenerMap) {
                try {
                    for (Map.Entry<String, Emitter.Listener> entry : listenerMap.entrySet()) {
                        String key = entry.getKey();
                        Emitter.Listener value = entry.getValue();
                        mSocket.off(key, value);
                    }
                    listenerMap.clear();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // The socket is dropped without closing here; NewMsgPushService.disconnect has already
        // disconnected it before calling this.
        msgConfig = null;
        mSocket = null;
        newMsgPushService = null;
    }


    private void startService() {
        // Needs msgConfig and its context to be set.
        Intent startIntent = new Intent(msgConfig.getContext(), MsgPushService.class);
        msgConfig.getContext().startService(startIntent);
    }


}
