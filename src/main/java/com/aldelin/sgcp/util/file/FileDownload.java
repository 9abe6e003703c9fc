/*
 * Opens a GET stream for a server file through the shared HttpFactory client, so the request
 * carries that client's session. Paths are resolved by URLManager, and a suffix can be spliced in
 * before the extension. The content length of the last successful call is kept in a static field
 * for DownloadTask to read, and callers must close the returned stream.
 */
package com.aldelin.sgcp.util.file;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.URLManager;

import java.io.InputStream;

/**
 * 从服务器下载文件（使用已登录的HttpClient）。在工作线程中调用
 */
public class FileDownload {
    private static long sContentLength;

    public static InputStream getInputStreamFromUrl(String url) {
        return getInputStreamFromUrl(url, null);
    }

    /**
     * @param url    服务器上的地址（相对地址或完整地址）
     * @param suffix 不为null时请求该文件的缩略图：suffix加在扩展名之前，如a.jpg请求a(slImg).jpg
     * @return 文件内容，下载失败时为null
     */
    public static InputStream getInputStreamFromUrl(String url, String suffix) {
        if (url == null) {
            return null;
        }
        String path = url;
        if (suffix != null) {
            int dot = path.lastIndexOf('.');
            // The dot counts only if it comes after the last slash: img/a.jpg with suffix _s
            // becomes img/a_s.jpg, but dir.v2/file becomes dir.v2/file_s.
            path = dot > path.lastIndexOf('/') ? path.substring(0, dot) + suffix + path.substring(dot) : path + suffix;
        }
        try {
            HttpResponse response = HttpFactory.getInstance().getHttpClient()
                    .execute(new HttpGet(URLManager.getRealUrl(path.replace(" ", "%20"))));
            HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
                // Consuming the entity releases the connection back to the client before null is
                // returned.
                EntityUtils.consume(entity);
                return null;
            }
            // Overwritten by each successful call, and negative when the server sent no length.
            sContentLength = entity.getContentLength();
            return entity.getContent();
        } catch (Exception e) {
            Debug.Log(e);
            return null;
        }
    }

    /** 最近一次下载的文件大小（字节） */
    public static long getContentLength() {
        return sContentLength;
    }
}
