/*
 * Single-method callback that receives a connection event's arguments as varargs.
 */
package com.aldelin.appcloud.msgpush.sdk.listener;

public interface IConnectListener {
    void call(Object... args);
}
