package com.aldelin.sgcp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.android.activity.StartScreens;
import com.aldelin.sgcp.util.SPlConstant;
import com.aldelin.sgcp.util.http.HttpConfing;
import com.aldelin.sgcp.util.http.HttpFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Shared test support: starts a fresh stand-in server (stubs/server) on a free 127.0.0.1 port and
 * points the app at it (the "LoginActivity" preferences host/port and HttpConfing); logs a seeded
 * user in through the login screen; waits for requests, which run on other threads and post
 * back to the main looper.
 * <pre>
 * &#64;Rule public StandInRule standIn = new StandInRule();
 * ... standIn.login("zhangsan", "123456"); ... StandInRule.awaitPool(); StandInRule.await(() -> ...);
 * </pre>
 */
public class StandInRule extends ExternalResource {
    private StandInServer server;

    /**
     * The device's external storage: mounted, and one folder for the whole run, since CommonConstant
     * keeps the paths it computed on first use.
     */
    private static final Path STORAGE = Paths.get("target", "external-storage").toAbsolutePath();

    @Override
    protected void before() throws Throwable {
        Files.createDirectories(STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        server = new StandInServer();
        int port = server.start(0);
        app().getSharedPreferences(SPlConstant.LOGIN_SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(SPlConstant.HOST_KEY, "127.0.0.1").putInt(SPlConstant.PORT_KEY, port).commit();
        HttpConfing.HOST = "127.0.0.1";
        HttpConfing.PORT = String.valueOf(port);
    }

    @Override
    protected void after() {
        // what the screens still run (AsyncTask downloads, pool requests) ends while the server is
        // up, so that no failure tip of theirs is posted into the next test
        try {
            awaitPool();
        } catch (Throwable ignored) {
            // the test's own outcome stands
        }
        server.stop();
    }

    /** The running server; its store() holds the data (tables of JSON objects). */
    public StandInServer server() {
        return server;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Logs a seeded user in through the classic login screen, whose task stores the org tree and
     * the user (CommonVariable.CURRENTORGLIST, currentUser) and starts nothing beside the screens;
     * the main frame it asks for is taken off, not started.
     */
    public void login(String userName, String password) {
        LoginActivity login = StartScreens.signedIn(LoginActivity.class, userName, password);
        if (shadowOf(login).getNextStartedActivity() == null) {
            throw new AssertionError("login: " + ((EditText) login.findViewById(R.id.password)).getError());
        }
    }

    /**
     * Waits until HttpFactory's pool threads and the AsyncTasks (they run one after another) are idle
     * and the main looper has run what they posted.
     */
    public static void awaitPool() throws Exception {
        Field runner = HttpFactory.CThreadPool.class.getDeclaredField("m_pRunner");
        runner.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle first: what runs on the main looper may start another request or task
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch tasksDone = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
            tasksDone.await(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            boolean busy = tasksDone.getCount() > 0;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof HttpFactory.CThreadPool) {
                    // a pool thread holds its own lock while it runs a request
                    synchronized (thread) {
                        busy |= runner.get(thread) != null;
                    }
                }
            }
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            if (busy) {
                // a handed-in runner may not have been picked up by its thread yet
                Thread.sleep(5);
            }
        }
        throw new AssertionError("HttpFactory's pool or the AsyncTasks did not become idle");
    }

    /** Runs the main looper until condition holds (other threads post back to it), for up to 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
