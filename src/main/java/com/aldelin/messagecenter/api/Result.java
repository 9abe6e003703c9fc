/*
 * The push platform's REST reply, parsed by Gson from the response body.
 */
package com.aldelin.messagecenter.api;

import com.google.gson.JsonElement;

/**
 * 消息推送平台restful接口的返回：code 为 0 表示成功，data 为返回的数据。
 */
public class Result {
    /**
     * If the reply has no code field, this stays 0, which is the success value.
     */
    private int code;
    private String msg;
    /**
     * Kept as a raw JsonElement so each caller can parse data into the type its endpoint returns.
     */
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getData() {
        return data;
    }
}
