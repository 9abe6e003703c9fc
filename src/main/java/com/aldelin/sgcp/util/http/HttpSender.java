/*
 * Sends one form or multipart request through a given HttpClient, so that client's cookies carry
 * across calls. access and accessByGet return the body directly and move the network work off the
 * main thread when needed. run, used by a thread pool, always POSTs and posts the outcome to the
 * main thread. Every path goes through request, which resets and then sets mErrorCaught, so
 * callers should read isErrorCaught only after the call returns. updateParams lets one sender be
 * reused for another action while keeping its client and file map.
 */
package com.aldelin.sgcp.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Debug;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 一次HTTP请求。access()/accessByGet()同步返回结果；作为Runnable交给HttpFactory的线程池时以POST发出，
 * 结果在主线程中交给HttpCallback。主机和端口在每次请求时从HttpConfing读取。
 */
public class HttpSender implements Runnable {
    /** 不带文件组名的文件在multipart中使用的字段名 */
    public static final String FILES_FIELD = "files";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Created once with the main looper, so callbacks run on the UI thread whichever thread ran
     * the request.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private Context mContext;
    private DefaultHttpClient mClient;
    private String mAction;
    private List<BasicNameValuePair> mParams;
    private Map<String, List<File>> mFiles;
    private HttpCallback mCallback;
    private int[] mIds;
    /**
     * Written by the worker thread and read on the main thread, hence volatile.
     */
    private volatile boolean mErrorCaught;
    private volatile boolean mCancelled;

    public HttpSender(Context context, DefaultHttpClient client, String action,
                      List<BasicNameValuePair> params, List<File> files, boolean option1,
                      boolean option2, HttpCallback callback, int... ids) {
        // A plain file list becomes one multipart group under FILES_FIELD, and a null list keeps
        // the request a plain form.
        this(context, client, action, params, files != null, files == null ? null
                : Collections.singletonMap(FILES_FIELD, files), option1, option2, callback, ids);
    }

    /**
     * @param fileMap 按multipart字段名分组的文件；option1/option2按调用者传入的保留，请求不依赖它们
     */
    public HttpSender(Context context, DefaultHttpClient client, String action,
                      List<BasicNameValuePair> params, boolean hasFiles, Map<String, List<File>> fileMap,
                      boolean option1, boolean option2, HttpCallback callback, int... ids) {
        mContext = context;
        mClient = client;
        // The file map is set only here, so updateParams keeps the same files for later requests.
        mFiles = fileMap;
        updateParams(action, params, option1, option2, callback, ids);
    }

    /**
     * 用同一个HttpClient（同一个会话）发出下一个请求
     */
    public void updateParams(String action, List<BasicNameValuePair> params, boolean option1,
                             boolean option2, HttpCallback callback, int... ids) {
        mAction = action;
        mParams = params;
        mCallback = callback;
        mIds = ids;
    }

    /** POST，返回服务器的应答；出错时返回错误信息，isErrorCaught()为true */
    public String access() {
        return execute(false);
    }

    /** GET，参数已在action中 */
    public String accessByGet() {
        return execute(true);
    }

    public boolean isErrorCaught() {
        return mErrorCaught;
    }

    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        final String result = request(false);
        // With no callback, or after cancel, the result is dropped without posting.
        if (mCallback == null || mCancelled) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread because cancel may be called between posting
                // and running.
                if (mCancelled) {
                    return;
                }
                if (mErrorCaught) {
                    mCallback.onFail(result, mIds);
                } else {
                    mCallback.onReceive(result, mIds);
                }
            }
        });
    }

    /** 在主线程中调用时，网络请求放到另一个线程中执行并等待其结果 */
    private String execute(final boolean get) {
        // Off the main thread the request runs inline. On the main thread, Android throws
        // NetworkOnMainThreadException for network calls, so a helper thread does the work while
        // this thread waits in join.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return request(get);
        }
        final String[] result = new String[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = request(get);
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // An interrupted wait is reported like a network error, even though the helper thread
            // may still finish.
            mErrorCaught = true;
            return mContext.getString(R.string.network_error);
        }
        return result[0];
    }

    private String request(boolean get) {
        mErrorCaught = false;
        try {
            HttpRequestBase request;
            String url = URLManager.getRealUrl(mAction);
            if (get) {
                request = new HttpGet(url);
            } else {
                HttpPost post = new HttpPost(url);
                post.setEntity(buildEntity());
                request = post;
            }
            HttpResponse response = mClient.execute(request);
            HttpEntity entity = response.getEntity();
            // The body is always read, which also frees the connection; UTF_8 is used when the
            // response names no charset.
            String body = entity == null ? "" : EntityUtils.toString(entity, UTF_8);
            int status = response.getStatusLine().getStatusCode();
            // Any status outside 2xx counts as an error. The body is returned if it is not empty,
            // otherwise the status line, for example HTTP/1.1 500 Internal Server Error.
            if (status < 200 || status >= 300) {
                mErrorCaught = true;
                return body.length() > 0 ? body : response.getStatusLine().toString();
            }
            return body;
        } catch (Exception e) {
            Debug.Log(e);
            mErrorCaught = true;
            return mContext.getString(R.string.network_error);
        }
    }

    private HttpEntity buildEntity() throws Exception {
        // Only a non-null file map selects multipart. Otherwise the params go as a UTF-8
        // url-encoded form, and a null list sends an empty form.
        if (mFiles == null) {
            return new UrlEncodedFormEntity(mParams == null
                    ? Collections.<BasicNameValuePair>emptyList() : mParams, "UTF-8");
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
        ContentType text = ContentType.create("text/plain", UTF_8);
        if (mParams != null) {
            for (BasicNameValuePair pair : mParams) {
                // Null values are sent as empty strings because a text body needs a string.
                builder.addTextBody(pair.getName(), pair.getValue() == null ? "" : pair.getValue(), text);
            }
        }
        for (Map.Entry<String, List<File>> group : mFiles.entrySet()) {
            if (group.getValue() == null) {
                continue;
            }
            for (File file : group.getValue()) {
                // Each file becomes its own part under its group's field name, so the field
                // repeats once per file; null groups are skipped.
                builder.addBinaryBody(group.getKey(), file, ContentType.DEFAULT_BINARY, file.getName());
            }
        }
        return builder.build();
    }
}
