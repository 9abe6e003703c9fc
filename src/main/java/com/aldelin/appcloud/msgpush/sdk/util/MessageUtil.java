/*
 * Turns the first socket event argument into a string, or null when there is none.
 */
package com.aldelin.appcloud.msgpush.sdk.util;

/**
 * socket 事件的内容（JSON 对象、数组或字符串）转为 JSON 字符串；没有内容时为 null。
 */
public class MessageUtil {

    public static String getMessage(Object... args) {
        if (args == null || args.length == 0 || args[0] == null) {
            return null;
        }
        // Only the first argument counts, and any extra ones are ignored.
        return args[0].toString();
    }
}
