/*
 * Single-method callback that receives a login event's arguments as varargs.
 */
package com.aldelin.appcloud.msgpush.sdk.listener;

public interface ILoginListener {
    void call(Object... args);
}
