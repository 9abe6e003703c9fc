/*
 * Builds the client id that the push platform uses to route a user's messages, by joining
 * namespace and user name.
 */
package com.aldelin.appcloud.msgpush.sdk.util;

/**
 * 推送平台上的客户端标识：命名空间:用户名（无命名空间时即用户名）。推送服务按此标识把消息送到用户的连接。
 */
public class ClientNameSpaceUtil {

    public static String generateClientId(String namespace, String userName) {
        // For example, ("ns", "user1") gives "ns:user1", while a null or empty namespace gives
        // just "user1".
        if (namespace == null || namespace.length() == 0) {
            return userName;
        }
        return namespace + ":" + userName;
    }
}
