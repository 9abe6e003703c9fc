package com.aldelin.sgcp.push;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Another user, as the server sees their app: a push socket logged in under NS:user, and when in a
 * call an engine socket in the room; messages go through the stand-in's REST paths.
 */
class Peer {
    private static final String[] EVENTS = {"callvideo", "callResp", "kickResp", "joinResult", "userJoined", "userLeft"};
    final String user;
    private final PushTestBase test;
    private final Socket push;
    private Socket engine;
    private final List<Object[]> events = new CopyOnWriteArrayList<>();

    Peer(PushTestBase test, String user) throws Exception {
        this.test = test;
        this.user = user;
        push = listen(IO.socket(test.server.getUrl() + "?clientid=" + PushTestBase.NS + ":" + user, options()));
    }

    private static IO.Options options() {
        IO.Options o = new IO.Options();
        o.forceNew = true;
        return o;
    }

    private Socket listen(Socket s) {
        for (String e : EVENTS) {
            s.on(e, args -> events.add(new Object[]{e, args[0]}));
        }
        return s.connect();
    }

    /** Waits for the next event of that name (the app's main looper runs meanwhile) and takes it. */
    JSONObject expect(String event) {
        Object[][] found = new Object[1][];
        StandInRule.await(() -> {
            for (Object[] e : events) {
                if (e[0].equals(event) && events.remove(e)) {
                    found[0] = e;
                    return true;
                }
            }
            return false;
        });
        return (JSONObject) found[0][1];
    }

    /** Whether an event of that name has come and is not taken yet. */
    boolean has(String event) {
        for (Object[] e : events) {
            if (e[0].equals(event)) {
                return true;
            }
        }
        return false;
    }

    /** Joins the room's VoIP channel as the engine does: a token for this user, then joinChannel. */
    void joinChannel(String roomId) throws Exception {
        String token = PushTestBase.post(test.url(R.string.action_voip_token), "uid=" + user + "&appid=k");
        engine = listen(IO.socket(test.server.getUrl(), options()));
        engine.emit("joinChannel", new JSONObject(PushTestBase.json("uid", user, "token", token, "roomId", roomId,
                "talkType", 1, "observer", false)));
        expect("joinResult");
    }

    void leaveChannel() {
        engine.disconnect();
    }

    /** Sends a message of this user through the push send path, e.g. a callResp to the caller. */
    void send(String msgType, String targetId, String roomId, int status) throws Exception {
        PushTestBase.post(test.url(R.string.action_push_send), PushTestBase.json("clientNamespace", PushTestBase.NS,
                "msgType", msgType, "sourceId", user, "targetId", targetId, "roomId", roomId, "status", status));
    }

    /** Calls a user through the VoIP call path, as this user's VoipManager would. */
    void call(String targetId, String roomId, int status) throws Exception {
        PushTestBase.post(test.url(R.string.action_voip_call), PushTestBase.json("clientNamespace", PushTestBase.NS,
                "sourceId", user, "targetId", targetId, "roomId", roomId, "status", status));
    }

    void close() {
        push.disconnect();
        if (engine != null) {
            engine.disconnect();
        }
    }
}
