/*
 * Runs HTTP requests, given as HttpSender tasks, on a pool of reusable worker threads that share
 * one pooled DefaultHttpClient configured from HttpConfing. A caller passes a sender to
 * execRequest or execRequestShowProgress, which records it in mSenders and hands it to an idle
 * CThreadPool worker. The worker runs it, removes it from the list and returns itself to the pool.
 * For the progress variant, getDialogInstance must first store a context; the dialog is shown when
 * the request is submitted, and the worker that finishes that sender posts the dismissal through
 * UnSerialVariable.HANDLER. close cancels every sender still listed.
 */
package com.aldelin.sgcp.util.http;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.client.params.CookiePolicy;
import ch.boye.httpclientandroidlib.client.params.HttpClientParams;
import ch.boye.httpclientandroidlib.conn.routing.HttpRoute;
import ch.boye.httpclientandroidlib.conn.scheme.PlainSocketFactory;
import ch.boye.httpclientandroidlib.conn.scheme.Scheme;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.PoolingClientConnectionManager;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.CoreConnectionPNames;
import ch.boye.httpclientandroidlib.params.CoreProtocolPNames;
import ch.boye.httpclientandroidlib.params.HttpParams;

import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.Utils;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpFactory {

    /**无效标识*/
    public static final int INVALID_TAG = -100;
    /**采用HTTP协议*/
    public static final String SCHEME = "http";

    /**
     * Created eagerly when the class loads, so the constructor reads HttpConfing, and through it
     * the shared preferences, at that point.
     */
    private static HttpFactory mHttpFactory = new HttpFactory();

    private static Context mContext;
    /**
     * At most one progress dialog is tracked at a time; it is set back to null when it is
     * dismissed while showing, or when show fails.
     */
    private static Dialog mProgressDialog = null;
    /** The request whose progress dialog is showing: only its end dismisses the dialog. */
    private static Runnable mProgressSender = null;
    /**
     * Posted to UnSerialVariable.HANDLER by a worker thread, so dismissDialog runs on that
     * handler's thread and not on the worker.
     */
    private static Runnable mRunnable = new Runnable() {
        
        @Override
        public void run() {
            dismissDialog();
        }
    };
    private DefaultHttpClient mClient = null;
    private static PoolingClientConnectionManager mMutliConnManager = null;

    /**
     * Copy-on-write, so close can iterate while worker threads remove finished senders at the same
     * time without a ConcurrentModificationException.
     */
    private List<HttpSender> mSenders = new CopyOnWriteArrayList<HttpSender>();

    private HttpFactory() {
    	
        initPoolManager();
        // The client uses the pooled connection manager, so initPoolManager has to run before it
        // is built.
        mClient = new DefaultHttpClient(mMutliConnManager, getHttpParams());
    }

    public static HttpFactory getInstance() {
        return mHttpFactory;
    }
    /**
     * 此处context，仅仅是指当时Http请求的发起环境
     * 
     */
    public static HttpFactory getDialogInstance(Context context) {
        // The context is static and stays stored, so the last one passed here is the context every
        // later progress dialog is built on.
        mContext = context;
        return mHttpFactory;
    }
    public static HttpFactory getNewInstance(){
       // Replaces the shared instance with a new pool and client; callers already holding the old
       // instance keep using it.
       return  mHttpFactory = new HttpFactory();
    }

    public DefaultHttpClient getHttpClient() {
        return mClient;
    }
    
    private void initPoolManager() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme(SCHEME,
                Integer.valueOf(HttpConfing.PORT), PlainSocketFactory
                        .getSocketFactory()));
        mMutliConnManager = new PoolingClientConnectionManager();
        // Allows 100 connections overall and 50 per route, but the route to the configured host is
        // capped at 20; Integer.valueOf throws NumberFormatException if HttpConfing.PORT is not a
        // number.
        mMutliConnManager.setMaxTotal(100);
        // 连接池
        mMutliConnManager.setDefaultMaxPerRoute(50);
        // 每个地址
        HttpHost host = new HttpHost(HttpConfing.HOST,
                Integer.valueOf(HttpConfing.PORT));
        mMutliConnManager.setMaxPerRoute(new HttpRoute(host), 20);
    }

    /**
     * 刷新HttpClient
     * 
     */
    public void refreshHttpClient(){
        // Rebuilds the pool and client from the current HttpConfing.HOST and PORT, which are
        // otherwise read only when the instance is constructed.
        initPoolManager();
        mClient = new DefaultHttpClient(mMutliConnManager, getHttpParams());
    }
    
    
    public void execRequest(HttpSender sender) {
        // Recorded before dispatch so that close can cancel it; the worker removes it again once
        // run returns or throws.
        mSenders.add(sender);
        CThreadPool.getThread().setRunner(sender);
    }

    /**
     * 发出请求并显示进度框；如果当前已有进度框在显示，则不再显示新的进度框，但请求仍会发出
     * 
     * @param sender
     */
    public void execRequestShowProgress(HttpSender sender) {
        // The result of buildDialog is ignored: with no context, or with a dialog already showing,
        // showDialog finds nothing new to show and the request is still sent.
        buildDialog(sender);
        showDialog();
        mSenders.add(sender);
        CThreadPool.getThread().setRunner(sender);
    }

    private boolean buildDialog(final HttpSender sender) {
        if (mContext == null) {
            Debug.Log("You must call getDialogInstance() before execRequestShowProgress()");
            return false;
        }
        // 仅处理最简单情况
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            Debug.Log("Progress is showing, operation cancel");
            // The dialog that is showing stays tied to its first sender, so the end of this sender
            // will not dismiss it.
            return false;
        }
        mProgressDialog = Utils.showProgressDialog(mContext);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Kept so that only the worker finishing this exact sender, compared by reference, posts
        // the dismissal.
        mProgressSender = sender;
        // Any dismissal cancels this sender: the user's, or the one posted after it finishes.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sender.cancel();
            }
        });

        return true;
    }

    private void showDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            try {
                Debug.Log("Dialog Show");
                mProgressDialog.show();
            } catch (Exception e) {
                Debug.Log(e);
                // If show throws, the dialog is dropped so that later checks no longer see it.
                mProgressDialog = null;
            }
        }
    }

    private static void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                Debug.Log(e);
            }
            // Cleared even when dismiss throws; a dialog that is no longer showing stays in the
            // field, but buildDialog checks isShowing, so it does not block a new one.
            mProgressDialog = null;
        }
    }

    /**
     * 关闭所有的下载任务
     */
    public void close() {
        // Only the senders are cancelled; the worker threads stay alive and rejoin the pool
        // whenever each run call returns.
        for (HttpSender sender : mSenders) {
            sender.cancel();
        }
        // A sender leaves the list when its request ends, so close() cancels those still running.
        mSenders.clear();
    }

    /**
     * Both timeouts come straight from HttpConfing, and HttpClient reads them as milliseconds; a
     * value of 0 means no timeout.
     */
    private HttpParams getHttpParams() {
        // 配置httpclient
        HttpParams params = new BasicHttpParams();
        // 设置http版本
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                HttpVersion.HTTP_1_1);
        // 设置HTTP协议的字符编码
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "utf-8");
        // 设置连接超时
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                HttpConfing.CONNECT_TIME_OUT);
        // 设置 socket 超时
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT,HttpConfing.SO_TIME_OUT);

        // With browser-compatible cookie handling, cookies set by the server are kept in the
        // client's cookie store for later requests made through this client.
        HttpClientParams.setCookiePolicy(params,
                CookiePolicy.BROWSER_COMPATIBILITY);
        return params;
    }

    /**
     * Each instance is one worker thread that starts itself when constructed and then loops
     * forever, waiting for a runner and then running it; idle workers wait in the static pool.
     */
    public static class CThreadPool extends Thread {
        private Runnable m_pRunner;
        private static Vector<CThreadPool> m_pThreadPool = new Vector<CThreadPool>();

        public CThreadPool() {
            m_pRunner = null;
            start();
        }

        /**
         * Hands out the oldest idle worker, or starts a new one when none is idle, so the number
         * of threads has no upper bound and grows with the number of requests running at once.
         */
        public static synchronized CThreadPool getThread() {
            CThreadPool pThread = null;

            if (m_pThreadPool.size() == 0) {
                pThread = new CThreadPool();
            } else {
                pThread = (CThreadPool) m_pThreadPool.elementAt(0);
                m_pThreadPool.removeElementAt(0);
            }

            return pThread;
        }

        @Override
        public synchronized void run() {
            // The monitor is held while the runner executes, and wait releases it so setRunner can
            // store a task and notify. If setRunner runs before this thread first reaches wait,
            // the null check sees the task, so the wakeup is not lost.
            while (true) {
                if (null == m_pRunner) {
                    try {
                        // Interrupts and spurious wakeups are swallowed; the loop then checks
                        // m_pRunner again.
                        wait();
                    } catch (Exception e) {
                    }
                } else if (null != m_pRunner) {
                    try {
                        // Exceptions are printed and not rethrown, so an Exception from a request
                        // does not end the worker.
                        m_pRunner.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // 任务结束后线程回到池中，并关闭进度框
                        Runnable finished = m_pRunner;
                        m_pRunner = null;
                        // Removed by reference; if close has already cleared the list, nothing
                        // happens.
                        mHttpFactory.mSenders.remove(finished);
                        // The thread rejoins the pool before the post, so it can be handed out
                        // again. Only the end of the request that showed the progress dialog
                        // dismisses it, so other requests' ends don't cancel that one.
                        m_pThreadPool.addElement(CThreadPool.this);
                        // No activity has created the HANDLER yet when a request runs first.
                        if (UnSerialVariable.HANDLER != null && finished == mProgressSender) {
                            // mRunnable calls dismissDialog, and that dismissal fires the listener
                            // that cancels this sender, which has already finished.
                            UnSerialVariable.HANDLER.post(mRunnable);
                        }
                    }
                }
            }
        }

        /**
         * Called on a worker taken from the pool; if that worker rejoined the pool only a moment
         * ago, this waits for the monitor until its finally block ends and it reaches wait.
         */
        public synchronized void setRunner(Runnable sender) {
            this.m_pRunner = sender;
            // Wakes the run loop, which waits on this same object's monitor.
            notify();
        }
    }
}
