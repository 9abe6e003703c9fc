/*
 * Single-method callback for message events, which MessageUtil.getMessage can turn into a string.
 */
package com.aldelin.appcloud.msgpush.sdk.listener;

public interface IMsgListener {
    void call(Object... args);
}
