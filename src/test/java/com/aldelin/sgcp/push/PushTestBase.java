package com.aldelin.sgcp.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;


import com.aldelin.appcloud.msgpush.sdk.MsgConfig;
import com.aldelin.appcloud.msgpush.sdk.MsgPushManager;
import com.aldelin.appcloud.voip.sdk.VoipConfig;
import com.aldelin.appcloud.voip.sdk.VoipConstant;
import com.aldelin.appcloud.voip.sdk.VoipManager;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
 * The push/VoIP stand-in on a free port, the app's push and VoIP started against it the way the
 * app starts them after a login (MsgConfig, MsgPushManager, then VoipManager), and other users
 * ({@link Peer}) with their own sockets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PushTestBase {
    static final String NS = VoipConstant.NAMESPACE_DEFAULT;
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

    /** Logs the app in to push as user and starts VoIP, then waits for the server's login answer. */
    void loginApp(final String user) throws Exception {
        MsgConfig config = MsgConfig.getInstance().setContext(app).setSocketUrl(server.getUrl())
                .setSendUrl(url(R.string.action_push_send)).setAppKey(VoipConstant.Default_APPID)
                .setClientNameSpace(NS).setGetRoomMembersUrl(url(R.string.action_push_room_members))
                .setGetMyRoomsUrl(url(R.string.action_push_my_rooms))
                .setConnectListener(args -> MsgPushManager.getInstance().login(user, loginArgs -> { }));
        config.setUserName(user);
        MsgPushManager.getInstance().init(config);
        VoipManager.getInstance().init(app, new VoipConfig.Builder().setSocketUrl(server.getUrl())
                .setSendUrl(url(R.string.action_push_send)).setTokenServerURL(url(R.string.action_voip_token))
                .setCallServerUrl(url(R.string.action_voip_call)).setAppKey(VoipConstant.Default_APPID)
                .setClientNameSpace(NS).setCmpServer(server.getUrl()).setSnifferServer(server.getUrl()).build());
        StandInRule.await(() -> MsgPushManager.getInstance().isLogined());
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
