/*
 * Posts a MessageInfo as UTF-8 JSON to a REST endpoint and parses the response body into a Result.
 * The request is blocking and uses one shared Gson for both directions. Any network, HTTP or parse
 * failure is thrown to the caller.
 */
package com.aldelin.appcloud.msgpush.sdk.util;

import com.aldelin.messagecenter.api.MessageInfo;
import com.aldelin.messagecenter.api.Result;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 JSON POST 调用消息推送平台的restful接口（阻塞，不可在主线程调用）。
 */
public class HttpUtil {
    /**
     * Gson instances are thread-safe, so worker threads calling at the same time can share this
     * one.
     */
    private static final Gson gson = new Gson();

    public static Result sendMsg(String url, MessageInfo info) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds to connect and ten for each read. A timeout is thrown as an exception
            // rather than returned as a Result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Output must be enabled before getOutputStream can send a request body.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(gson.toJson(info).getBytes("UTF-8"));
            out.close();
            // getInputStream throws for HTTP status 400 and above, so error responses reach the
            // caller as exceptions. An empty body makes Gson return null instead of a Result.
            return gson.fromJson(readBody(conn.getInputStream()), Result.class);
        } finally {
            // Runs on success and failure alike, so the connection is always released.
            conn.disconnect();
        }
    }

    private static String readBody(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        // read returns -1 at end of stream, and the loop stops on any count that is not positive.
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the server declares.
        return buf.toString("UTF-8");
    }
}
