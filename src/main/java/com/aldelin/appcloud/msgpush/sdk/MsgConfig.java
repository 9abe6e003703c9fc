/*
 * Holds the connection settings the push SDK reads: the socket.io address, REST endpoints for
 * sending and room queries, app key, namespace, token, user name, Android context and the connect
 * and error callbacks. Callers fill the shared instance through setters and pass it to
 * MsgPushManager.init, which checks isReady and builds the socket from getSocketUrl4Params. Token
 * and user name are read only when that URL is built, so changing them later has no effect until
 * the manager builds a new socket in reconnect.
 */
package com.aldelin.appcloud.msgpush.sdk;

import android.content.Context;

import com.aldelin.appcloud.msgpush.sdk.listener.IConnectErrorListener;
import com.aldelin.appcloud.msgpush.sdk.listener.IConnectListener;
import com.aldelin.appcloud.msgpush.sdk.util.ClientNameSpaceUtil;

/**
 * 配置消息推送平台连接的服务,必须配置才能使用消息推送平台功能
 *
 */
public class MsgConfig {
    /**
     * One shared instance. Every setter returns `this`, so a chain stays on the object it
     * started on.
     */
    private static MsgConfig instance = null;
    private String socketUrl;//socketIO连接地址
    private String sendUrl;//发消息的restful接口地址
    private String getRoomMembersUrl;//获取房间成员的restful接口地址
    private String getMyRoomsUrl;//获取我的房间列表的restful接口地址
    private String appKey;//消息推送平台接入授权码
    /**
     * Combined with userName into the client id sent in the socket URL and at login, and stamped
     * onto outgoing messages by the manager when non-empty.
     */
    private String clientNameSpace;//授权码用户的命令空间
    private String token;//连接时，用户验证
    private IConnectErrorListener mIConnectErrorListner;//socket异常监听
    private Context context;//android容器
    private String userName;//连接socket的用户（需要鉴权）
    private IConnectListener connectListener;//服务连接成功的回调函数

    /**
     * Lazily creates the shared instance; the second null check inside the class lock stops a
     * thread that was waiting on the lock from creating another one after the first thread
     * finished.
     */
    public static MsgConfig getInstance() {
        if (instance == null) {
            synchronized (MsgConfig.class) {
                if (instance == null) {
                    instance = new MsgConfig();
                }
            }
        }
        return instance;
    }


    /**
     * 是否启动连接的基本参数
     *
     * @return
     */
    public boolean isReady() {
        // Only context, socketUrl, sendUrl and appKey must be non-empty here; the room URLs,
        // namespace, token, user name and listeners are optional, so a config can pass while the
        // room queries still have no endpoint.
        if (context != null && socketUrl != null && socketUrl.length() > 0 && sendUrl != null && sendUrl.length() > 0
                && appKey != null && appKey.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 得到chatio的链接
     *
     * @return
     */
    public String getSocketUrl() {
        return socketUrl;
    }

    /**
     * 得到socket链接
     *
     * @return
     */
    public String getSocketUrl4Params() {
        String url = socketUrl;
        if (token != null && token.length() > 0) {
            if (url.contains("?")) {
                url += "&token=" + token;
            } else {
                url += "?token=" + token;

            }
        }

        if (userName != null && userName.length() > 0) {
            String clientId = ClientNameSpaceUtil.generateClientId(getClientNameSpace(), userName);

            if (url.contains("?")) {
                url += "&clientid=" + clientId;
            } else {
                url += "?clientid=" + clientId;

            }
        }

        return url;
    }

    /**
     * 配置 socketUrl
     *
     * @param socketUrl
     * @return
     */
    public MsgConfig setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
        return this;
    }

    /**
     * 得到发送消息的地址
     *
     * @return
     */
    public String getSendUrl() {
        return sendUrl;
    }

    /**
     * 配置sendUrl
     *
     * @param sendUrl
     * @return
     */
    public MsgConfig setSendUrl(String sendUrl) {
        this.sendUrl = sendUrl;
        return this;
    }

    /**
     * 得到APPKEY
     *
     * @return
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 设置app key
     *
     * @param appKey
     * @return
     */
    public MsgConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }


    /**
     * 得到 该授权码对应的命名空间
     *
     * @return
     */
    public String getClientNameSpace() {
        return clientNameSpace;
    }

    /**
     * 配置app实际使用的命名空间
     *
     * @param clientNameSpace
     * @return
     */
    public MsgConfig setClientNameSpace(String clientNameSpace) {
        this.clientNameSpace = clientNameSpace;
        return this;
    }

    /**
     * 得到socket连接异常监听函数
     *
     * @return
     */
    public IConnectErrorListener getmIConnectErrorListner() {
        return mIConnectErrorListner;
    }

    /**
     * 收置网络连接中出现机各种错误的回调接口
     *
     * @param mIConnectErrorListner
     * @return
     */
    public MsgConfig setmIConnectErrorListner(IConnectErrorListener mIConnectErrorListner) {
        this.mIConnectErrorListner = mIConnectErrorListner;
        return this;
    }

    /**
     * 服务连接成功的回调函数
     *
     * @return
     */
    public IConnectListener getConnectListener() {
        return connectListener;
    }

    /**
     * 设置连接成功后的回调函数
     *
     * @param connectListener
     * @return
     */
    public MsgConfig setConnectListener(IConnectListener connectListener) {
        this.connectListener = connectListener;
        return this;
    }

    /**
     * 得到消息推送服务中的字符上下文
     *
     * @return
     */
    public Context getContext() {
        return context;
    }

    /**
     * 设置消息推送的安卓上下文环境，不可为空
     *
     * @param context
     * @return
     */
    public MsgConfig setContext(Context context) {
        // isReady fails while this is null, and the manager uses it as the context when it starts
        // its service.
        this.context = context;
        return this;
    }

    /**
     * 获取群成员接口地址
     *
     * @return
     */
    public String getGetRoomMembersUrl() {
        return getRoomMembersUrl;
    }

    /**
     * 设置获取群成员接口地址
     *
     * @param getRoomMembersUrl
     * @return
     */
    public MsgConfig setGetRoomMembersUrl(String getRoomMembersUrl) {
        this.getRoomMembersUrl = getRoomMembersUrl;
        return this;
    }

    /**
     * 获取我的群列表接口地址
     *
     * @return
     */
    public String getGetMyRoomsUrl() {
        return getMyRoomsUrl;
    }

    /**
     * 设置获取我的群列表接口地址
     *
     * @param getMyRoomsUrl
     * @return
     */
    public MsgConfig setGetMyRoomsUrl(String getMyRoomsUrl) {
        this.getMyRoomsUrl = getMyRoomsUrl;
        return this;
    }

    /**
     * 得到连接socketio 时的token值
     *
     * @return
     */
    public String getToken() {
        return token;
    }

    /**
     * 设置连接socketio 时的token值
     *
     * @param token
     */
    public void setToken(String token) {
        // Unlike most setters here this returns nothing, so it cannot sit inside a setter chain;
        // the value only reaches the server through the socket URL built at init or reconnect.
        this.token = token;
    }

    /**
     * 得到连接socketio 时的用户名
     *
     * @return
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置连接socketio 时的用户名
     *
     * @param userName
     */
    public void setUserName(String userName) {
        // Returns nothing like setToken; the name only reaches the socket URL as a client id when
        // the socket is next built.
        this.userName = userName;
    }
}
