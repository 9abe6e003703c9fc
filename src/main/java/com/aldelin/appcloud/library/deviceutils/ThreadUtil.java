/*
 * Answers whether the calling thread is the main looper's thread, and runs blocking work such as
 * network calls on one shared background pool.
 */
package com.aldelin.appcloud.library.deviceutils;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主线程判断和后台线程池（网络请求、图片下载不能在主线程执行）。
 */
public class ThreadUtil {
    /**
     * A cached pool creates threads on demand and reuses idle ones, so submitted tasks never wait
     * behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void executThread(Runnable runnable) {
        executor.execute(runnable);
    }
}
