/*
 * Turns a map into the form parameter pairs that HttpSender sends.
 */
package com.aldelin.sgcp.util.http;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtils {

    /**
     * 把请求参数的Map转换为表单参数列表，值为null时发送空字符串
     */
    public static List<BasicNameValuePair> constructParameter(Map<String, ?> map) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Values go through String.valueOf, so 3 becomes "3" and null becomes empty; pairs
            // follow the map's iteration order.
            params.add(new BasicNameValuePair(entry.getKey(), value == null ? "" : String.valueOf(value)));
        }
        return params;
    }
}
