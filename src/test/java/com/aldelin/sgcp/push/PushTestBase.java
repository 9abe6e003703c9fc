package com.aldelin.sgcp.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.aldelin.appcloud.msgpush.sdk.MsgPushManager;
import com.aldelin.appcloud.voip.sdk.VoipConstant;
import com.aldelin.appcloud.voip.sdk.VoipManager;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.activity.LdGuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.StartScreens;
import com.aldelin.sgcp.util.SPlConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.push.PushServer;

/**
 * The push/VoIP stand-in on a free port beside the platform stand-in, the app's push and VoIP
 * started by a login, and other users ({@link Peer}) with their own sockets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PushTestBase {
    static final String NS = VoipConstant.NAMESPACE_DEFAULT;
    @Rule
    public StandInRule standIn = new StandInRule();
    PushServer server;
    Application app;
    private final List<Peer> peers = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = PushServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopAll() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        VoipManager.getInstance().close();
        MsgPushManager.getInstance().onDestroy();
        for (Peer p : peers) {
            p.close();
        }
        server.stop();
    }

    String url(int action) {
        return server.getUrl() + app.getString(action);
    }

    /**
     * The user allows location and logs in on the Ld login screen, which starts push and VoIP
     * (MsgPushUtils) on the push stand-in, the push port of the login preferences; waits for the push
     * login; the main frame the screen opens.
     */
    LdGuidanceByTabActivity loginApp(String user) {
        String url = server.getUrl();
        app.getSharedPreferences(SPlConstant.LOGIN_SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(SPlConstant.PUSH_PORT_KEY, Integer.parseInt(url.substring(url.lastIndexOf(':') + 1))).commit();
        StartScreens.grantLocation();
        LdGuidanceByTabActivity main = StartScreens.mainFrame(user);
        StandInRule.await(() -> MsgPushManager.getInstance().isLogined());
        return main;
    }

    Peer peer(String user) throws Exception {
        Peer p = new Peer(this, user);
        peers.add(p);
        StandInRule.await(() -> server.isOnline(NS + ":" + user));
        return p;
    }

    /** The next activity the application context started, e.g. from a push event. */
    Intent nextStarted() {
        Intent[] next = new Intent[1];
        StandInRule.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        return c.setup().get();
    }

    static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toString("UTF-8");
        }
    }

    static String json(Object... keyValues) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o.toString();
    }
}
