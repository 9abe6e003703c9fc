/*
 * Attaches connection-lifecycle callbacks to the manager's current socket and drives connect and
 * disconnect, reporting state back through MsgPushManager.getInstance. initSocket takes the socket
 * from the manager, so the manager must assign it first. Connect sets the manager's flag and then
 * calls the configured connect listener, disconnect clears the flag, and errors and timeouts go to
 * the error listener.
 */
package com.aldelin.appcloud.msgpush.sdk;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

public class NewMsgPushService {

    private Socket mSocket;

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The flag is set before the app callback so that code in the callback can call login,
            // which checks it.
            MsgPushManager.getInstance().setConnect(true);

            if (MsgPushManager.getInstance().getConnectListener() != null) {//网络连接成功回调
                MsgPushManager.getInstance().getConnectListener().call(args);
            }
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            MsgPushManager.getInstance().setConnect(false);
        }
    };
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            MsgPushManager.getInstance().onConnectError(args);
        }
    };


    public void initSocket() {
        mSocket = MsgPushManager.getInstance().getSocket();
        if (mSocket != null) {
            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            mSocket.connect();
        }
    }

    public void reConnect() {
        mSocket = MsgPushManager.getInstance().getSocket();
        if (mSocket != null) {
            // Reuses the same socket; removing each callback before adding it again keeps every
            // event down to one handler.
            mSocket.emit("leaveAndDisConnect", "");
            mSocket.disconnect();
            mSocket.off(Socket.EVENT_CONNECT, onConnect);
            mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            mSocket.connect();
        }
    }

    public void disconnect() {
        if (mSocket != null) {
            mSocket.emit("leaveAndDisConnect", "");
            // logout reads the manager's socket and config, so it must run before doDisConnect
            // sets them to null.
            MsgPushManager.getInstance().logout();
            mSocket.disconnect();
            mSocket.off(Socket.EVENT_CONNECT, onConnect);
            mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            MsgPushManager.getInstance().doDisConnect();
            mSocket = null;
        }
    }

    public void onDestroy() {
        disconnect();
    }


}
