/*
 * Single-method callback that receives the Result parsed from a REST call.
 */
package com.aldelin.appcloud.msgpush.sdk.listener;

import com.aldelin.messagecenter.api.Result;

/**
 * restful接口的返回，在工作线程中回调。
 */
public interface ISendListener {
    void call(Result result);
}
