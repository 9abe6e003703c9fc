/*
 * Requires init before getInstance, since getInstance returns null until then. joinChannel first
 * leaves any current channel, then opens a fresh Socket.IO connection to the cmpServer address.
 * Once it connects, it emits a single joinChannel request carrying the talkType and an observer
 * flag, which is true when no local view was set. Each server event, and each local leave or
 * disconnect, is posted through dispatch onto the main looper and then mapped by handle to a
 * handler callback. A failed joinResult leaves the channel again. talkType is 0 when the call is
 * audio-only or local video is closed, and 1 otherwise.
 */
package com.aldelin.appcloud.voip.sdk.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aldelin.appcloud.voip.sdk.engine.binstack.util.VoipSessionManager;
import com.aldelin.appcloud.voip.sdk.engine.view.VoipVideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Stand-in for the VoIP media engine SDK (com.aldelin.appcloud.voip.sdk.engine, not served; a device
 * and renderer). No media: it joins and leaves channels on the room server named by cmpServer (the
 * push/VoIP stand-in server) over Socket.IO, and reports the users that joined before or join later,
 * those that leave, and their camera state through the event handler, on the main thread.
 * Capture, camera and microphone calls only record what they are told.
 */
public class VoipEngine {

    public enum VoipVideoProfile {
        VOIP_VIDEO_PROFILE_288P_15f, VOIP_VIDEO_PROFILE_288P_24f, VOIP_VIDEO_PROFILE_288P_30f,
        VOIP_VIDEO_PROFILE_480P_15f, VOIP_VIDEO_PROFILE_480P_24f, VOIP_VIDEO_PROFILE_480P_30f,
        VOIP_VIDEO_PROFILE_720P_15f, VOIP_VIDEO_PROFILE_720P_24f, VOIP_VIDEO_PROFILE_720P_30f
    }

    public enum ConnectionState { CONNECTED, DISCONNECTED }

    public enum UserType { Voip_User_Normal, Voip_User_Observer }

    private static VoipEngine instance;
    private final String roomServer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VoipEngineEventHandler eventHandler;
    private Socket socket;
    private String roomId;
    private boolean audioOnly;
    private boolean videoClosed;
    private VoipVideoView localView;

    private VoipEngine(String roomServer) {
        this.roomServer = roomServer;
    }

    public static void init(Context context, String cmpServer, String snifferServer) {
        VoipSessionManager.getInstance().init(context.getApplicationContext());
        instance = new VoipEngine(cmpServer);
    }

    public static VoipEngine getInstance() {
        return instance;
    }

    public static VoipVideoView createVideoView(Context context) {
        return new VoipVideoView(context);
    }

    public void setVoipEngineEventHandler(VoipEngineEventHandler handler) {
        eventHandler = handler;
    }

    public void setVideoParameters(Map<String, Object> parameters) {
        audioOnly = Boolean.TRUE.equals(parameters.get("IS_AUDIO_ONLY"));
    }

    public void enableSendLostReport(boolean enable) {
    }

    public void setLocalVideoView(VoipVideoView view) {
        localView = view;
    }

    public void setRemoteVideoView(VoipVideoView view, String deviceId) {
    }

    public void muteMicrophone(boolean mute) {
    }

    public void startCapture() {
    }

    public void stopCapture() {
    }

    public void switchCamera() {
    }

    public void closeLocalVideo(boolean close) {
        videoClosed = close;
        Socket s = socket;
        if (s != null) {
            s.emit("talkType", json("talkType", talkType()));
        }
    }

    public void requestWhiteBoardURL() {
        final String url = roomServer + "/voip/whiteboard?roomId=" + roomId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventHandler != null) {
                    eventHandler.onWhiteBoardURL(url);
                }
            }
        });
    }

    /**
     * Joins roomId as uid with a token from the token server; the room server checks the token.
     */
    public synchronized void joinChannel(final String uid, final String token, final String roomId) {
        leaveChannel();
        this.roomId = roomId;
        final boolean observer = localView == null;
        IO.Options options = new IO.Options();
        options.forceNew = true;
        final Socket s;
        try {
            s = IO.socket(roomServer, options);
        } catch (Exception e) {
            dispatch("joinResult", null);
            return;
        }
        socket = s;
        // joins once: a reconnect of the socket is no second join (the app leaves on a disconnect)
        s.once(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                JSONObject join = json("uid", uid);
                try {
                    join.put("token", token).put("roomId", roomId).put("talkType", talkType()).put("observer", observer);
                } catch (JSONException ignored) {
                }
                s.emit("joinChannel", join);
            }
        });
        for (final String event : new String[]{"joinResult", "userJoined", "userLeft", "talkType"}) {
            s.on(event, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    dispatch(event, (JSONObject) args[0]);
                }
            });
        }
        s.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (socket == s) {
                    dispatch("disconnected", null);
                }
            }
        });
        s.connect();
    }

    public synchronized void leaveChannel() {
        Socket s = socket;
        if (s == null) {
            return;
        }
        socket = null;
        s.off();
        s.disconnect();
        localView = null;
        dispatch("left", null);
    }

    private long talkType() {
        return audioOnly || videoClosed ? 0 : 1;
    }

    private void dispatch(final String event, final JSONObject data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VoipEngineEventHandler h = eventHandler;
                if (h != null) {
                    handle(h, event, data);
                }
            }
        });
    }

    private void handle(VoipEngineEventHandler h, String event, JSONObject data) {
        if ("joinResult".equals(event)) {
            boolean ok = data != null && data.optBoolean("ok");
            h.onJoinComplete(ok);
            JSONArray members = ok ? data.optJSONArray("members") : null;
            for (int i = 0; members != null && i < members.length(); i++) {
                userJoined(h, members.optJSONObject(i));
            }
            if (!ok) {
                leaveChannel();
            }
        } else if ("userJoined".equals(event)) {
            userJoined(h, data);
        } else if ("userLeft".equals(event)) {
            h.onUserLeft(data.optString("uid"));
        } else if ("talkType".equals(event)) {
            h.updateUserTalkType(data.optString("uid"), data.optLong("talkType"));
        } else if ("disconnected".equals(event)) {
            h.onConnectionStateChanged(ConnectionState.DISCONNECTED);
        } else if ("left".equals(event)) {
            h.onLeaveComplete(true);
        }
    }

    private void userJoined(VoipEngineEventHandler h, JSONObject user) {
        h.onUserJoined(user.optString("uid"),
                user.optBoolean("observer") ? UserType.Voip_User_Observer : UserType.Voip_User_Normal,
                user.optLong("talkType"));
    }

    private static JSONObject json(String key, Object value) {
        JSONObject o = new JSONObject();
        try {
            o.put(key, value);
        } catch (JSONException ignored) {
        }
        return o;
    }
}
