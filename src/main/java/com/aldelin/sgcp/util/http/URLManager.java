/*
 * Resolves server paths against the configured host and port, reading HOST and PORT again on each
 * call.
 */
package com.aldelin.sgcp.util.http;

public class URLManager {

    /**
     * 把服务器的相对路径转换为完整的地址（HttpConfing中的主机和端口），完整的http地址保持不变
     */
    public static String getRealUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // api/x gets a slash added, while /api/x and ?a=1 are appended as they are.
        String separator = path.startsWith("/") || path.startsWith("\\") || path.startsWith("?") ? "" : "/";
        return HttpFactory.SCHEME + "://" + HttpConfing.HOST + ":" + HttpConfing.PORT + separator + path;
    }
}
