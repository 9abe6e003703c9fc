/*
 * Receives the response or error text, with the sender's ids echoed back.
 */
package com.aldelin.sgcp.util.http;

/**
 * 异步请求的回调，在主线程中执行；ids为创建HttpSender时传入的标识，原样返回
 */
public interface HttpCallback {
    void onReceive(String response, int... ids);

    void onFail(String error, int... ids);
}
