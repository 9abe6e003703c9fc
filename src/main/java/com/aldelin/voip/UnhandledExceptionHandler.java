/*
 * Logs an uncaught exception with the activity's class name and the thread name, then passes it to
 * the handler that was the default when this one was created.
 */
package com.aldelin.voip;

import android.app.Activity;
import android.util.Log;

/**
 * 记下通话页面中未捕获的异常（哪个页面、哪个线程），再交给系统原来的处理器。
 */
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UnhandledException";
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public UnhandledExceptionHandler(Activity activity) {
        this.activity = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 再次进入通话页面时不套在上一个页面的处理器外面
        defaultHandler = current instanceof UnhandledExceptionHandler
                ? ((UnhandledExceptionHandler) current).defaultHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e(TAG, activity.getClass().getSimpleName() + " 线程 " + thread.getName() + " 异常", e);
        // With no earlier handler the exception is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
