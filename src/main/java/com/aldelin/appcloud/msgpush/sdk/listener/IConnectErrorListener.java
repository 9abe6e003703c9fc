/*
 * Single-method callback that receives a connection error's arguments as varargs.
 */
package com.aldelin.appcloud.msgpush.sdk.listener;

public interface IConnectErrorListener {
    void call(Object... args);
}
