/*
 * Tests the VoIP call screens for a user logged in as lisi, whose id in messages is ME. Peers B
 * and C come from peer(id); each can join a channel, call ME, send responses and report the
 * messages it receives through expect and has. A test starts a call through VoipManager or a
 * peer's call, then starts the screen from the intent the app launched (nextStarted). It then
 * checks the screen state and the messages the peer received. Some tests replace the token server
 * URL in the intent with a local HttpServer, to delay or spoil the token, and these servers are
 * stopped after each test.
 */
package com.aldelin.sgcp.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.VoipConstant;
import com.aldelin.appcloud.voip.sdk.VoipManager;
import com.aldelin.calllib.RongCallAction;
import com.aldelin.message.CallConstantExtend;
import com.aldelin.message.RespConstantExtend;
import com.aldelin.messagecenter.api.RespConstant;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.voip.CallActivity;
import com.aldelin.voip.SingleCallActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CallTest extends PushTestBase {
    /**
     * ME is the id that outgoing invites carry as sourceId, and that peers see as uid when this
     * user joins or leaves.
     */
    private static final String ME = "aaabbb13800000001";
    private static final String B = "aaabbb13900000002";
    private static final String C = "aaabbb13700000003";

    @Before
    public void login() throws Exception {
        // All call permissions are granted before login, so call screens start without a prompt;
        // one test denies two of them again to drive the prompt.
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        loginApp("lisi");
    }

    private final List<HttpServer> tokenServers = new ArrayList<>();

    @After
    public void stopTokenServers() {
        for (HttpServer s : tokenServers) {
            s.stop(0);
        }
    }

    /**
     * Receives a token request's body as text and returns the response body; any exception it
     * throws fails that request.
     */
    interface TokenAnswer {
        String answer(String form) throws Exception;
    }

    /** A token server of the test's own for a call screen: answers each token request (its form) as told. */
    private String tokenServer(TokenAnswer answer) throws IOException {
        // Binding to port 0 takes a free port. The handler decodes the body as UTF-8 and passes it
        // to the answer, and any exception is rethrown as IOException, the only checked type a
        // handler may throw.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", exchange -> {
            byte[] token;
            try {
                token = answer.answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IOException(e);
            }
            // The declared length equals the byte count of the UTF-8 answer, so the response is
            // sent with a fixed length.
            exchange.sendResponseHeaders(200, token.length);
            exchange.getResponseBody().write(token);
            exchange.close();
        });
        s.start();
        tokenServers.add(s);
        // The returned base URL uses the bound port; tests put it into the intent's
        // EXTRA_SERVER_URL.
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
    }

    /** The user answers the permission request the screen made, alike for each permission. */
    private static void answerPermissions(Activity screen, String[] permissions, int result) {
        // Every permission gets the same result. The screen's request shows up as an activity
        // started for result, and it is answered with the permission names and results extras the
        // system dialog returns.
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private static boolean waiting(CallActivity call) {
        // The tests take the hidden waiting tips as the sign that the other side has joined the
        // call.
        return call.findViewById(R.id.call_waiting_tips).getVisibility() == View.VISIBLE;
    }

    @Test
    public void outgoingCallIsAnsweredAndHungUp() throws Exception {
        Peer b = peer(B);
        VoipManager.getInstance().inviteConnectVideo(B, false);
        // The invite starts the ringing screen, and its intent carries the room id the callee is
        // told about.
        Intent ring = nextStarted();
        SingleCallActivity single = start(SingleCallActivity.class, ring);

        // The callee gets a callvideo message whose status is the video status, whose convId is
        // that room and whose sourceId is ME.
        JSONObject callvideo = b.expect("callvideo");
        String room = ring.getStringExtra(VoipConstant.EXTRA_ROOMID);
        assertEquals(CallConstantExtend.STATUS_VIDEO, callvideo.getInt("status"));
        assertEquals(room, callvideo.getString("convId"));
        assertEquals(ME, callvideo.getString("sourceId"));

        b.joinChannel(room);
        // Once B joins and accepts, the ringing screen finishes and starts CallActivity with the
        // single call type.
        b.send("callResp", ME, room, RespConstant.STATUS_OK);
        StandInRule.await(single::isFinishing);
        Intent callIntent = shadowOf(single).getNextStartedActivity();
        assertEquals(VoipConstant.callType_SINGLE, callIntent.getStringExtra(VoipConstant.EXTRA_callType));
        CallActivity call = start(CallActivity.class, callIntent);
        StandInRule.await(() -> !waiting(call));
        assertEquals(ME, b.expect("userJoined").getString("uid"));

        // Hanging up finishes the screen at once, and B is told that ME left.
        call.findViewById(R.id.call_btn_hangup).performClick();
        assertTrue(call.isFinishing());
        assertEquals(ME, b.expect("userLeft").getString("uid"));
    }

    @Test
    public void calleeRejectClosesCallerScreen() throws Exception {
        Peer b = peer(B);
        VoipManager.getInstance().inviteConnectAudio(B, false);
        SingleCallActivity single = start(SingleCallActivity.class, nextStarted());
        String room = b.expect("callvideo").getString("convId");

        b.send("callResp", ME, room, RespConstant.STATUS_REJECT);
        StandInRule.await(single::isFinishing);
        // After a rejection, the ringing screen finishes without starting a call screen.
        assertNull(shadowOf(single).getNextStartedActivity());
    }

    @Test
    public void incomingCallIsAnsweredOrRejected() throws Exception {
        Peer b = peer(B);
        b.call(ME, "room1", CallConstantExtend.STATUS_AUDIO);
        SingleCallActivity single = start(SingleCallActivity.class, nextStarted());
        single.findViewById(R.id.rc_voip_call_answer_btn).performClick();
        Intent callIntent = shadowOf(single).getNextStartedActivity();
        // Answering starts the call screen with the incoming-call action, and starting that screen
        // sends B an OK callResp for room1.
        assertEquals(RongCallAction.ACTION_INCOMING_CALL.getName(), callIntent.getStringExtra(VoipConstant.EXTRA_callAction));
        start(CallActivity.class, callIntent);
        JSONObject resp = b.expect("callResp");
        assertEquals(RespConstant.STATUS_OK, resp.getInt("status"));
        assertEquals("room1", resp.getString("roomId"));

        b.call(ME, "room2", CallConstantExtend.STATUS_VIDEO);
        single = start(SingleCallActivity.class, nextStarted());
        // Hanging up the second ringing screen sends a REJECT callResp and finishes it.
        single.findViewById(R.id.rc_voip_call_hang_up).performClick();
        assertEquals(RespConstant.STATUS_REJECT, b.expect("callResp").getInt("status"));
        assertTrue(single.isFinishing());
    }

    @Test
    public void incomingCallWhoseJoinFailsIsRejected() throws Exception {
        Peer b = peer(B);
        b.call(ME, "room7", CallConstantExtend.STATUS_AUDIO);
        SingleCallActivity single = start(SingleCallActivity.class, nextStarted());
        single.findViewById(R.id.rc_voip_call_answer_btn).performClick();
        Intent callIntent = shadowOf(single).getNextStartedActivity();
        // a token the room server does not take
        callIntent.putExtra(VoipConstant.EXTRA_SERVER_URL, tokenServer(form -> "expired"));
        start(CallActivity.class, callIntent);
        // Failing to join after answering sends the caller a REJECT instead of OK.
        assertEquals(RespConstant.STATUS_REJECT, b.expect("callResp").getInt("status"));
    }

    @Test
    public void roomCreatorInvitesAndKicks() throws Exception {
        Peer b = peer(B);
        Peer c = peer(C);
        // As the creator of room3 with B, the screen sends B a callvideo message with the room
        // status; a later invite sends C a callvideo for the same room.
        VoipManager.getInstance().connectManyPeopleRoom("room3", Collections.singletonList(B), false, false);
        CallActivity call = start(CallActivity.class, nextStarted());
        assertEquals(CallConstantExtend.STATUS_ROOM, b.expect("callvideo").getInt("status"));
        VoipManager.getInstance().inviteConnectRoom("room3", Arrays.asList(C), false, false);
        assertEquals("room3", c.expect("callvideo").getString("convId"));

        b.joinChannel("room3");
        StandInRule.await(() -> !waiting(call));
        c.joinChannel("room3");
        // views in join order: the creator's own, then B, then C with a kick button
        StandInRule.await(() -> {
            ViewGroup v = (ViewGroup) call.findViewById(R.id.remote_video_layout3);
            return v != null && v.getChildCount() == 2;
        });
        ((ViewGroup) call.findViewById(R.id.remote_video_layout3)).getChildAt(1).performClick();
        JSONObject kick = c.expect("kickResp");
        assertEquals(RespConstantExtend.STATUS_KICK, kick.getInt("status"));
        assertEquals("room3", kick.getString("roomId"));
    }

    @Test
    public void invitedToRoomJoinsAndLeavesWhenKicked() throws Exception {
        Peer b = peer(B);
        b.joinChannel("room4");
        b.call(ME, "room4", CallConstantExtend.STATUS_ROOM);
        Intent roomIntent = nextStarted();
        // The default of true is used when the extra is absent, so false proves the intent marks
        // this user as an invitee, not the creator.
        assertFalse(roomIntent.getBooleanExtra(VoipConstant.EXTRA_ROOM_CREATOR, true));
        CallActivity call = start(CallActivity.class, roomIntent);
        StandInRule.await(() -> !waiting(call));
        assertEquals(ME, b.expect("userJoined").getString("uid"));

        // A kick from B finishes the screen, and B sees ME leave.
        b.send("kickResp", ME, "room4", RespConstantExtend.STATUS_KICK);
        StandInRule.await(call::isFinishing);
        assertEquals(ME, b.expect("userLeft").getString("uid"));
    }

    @Test
    public void hangUpWhileTheTokenIsFetchedJoinsNoRoom() throws Exception {
        Peer b = peer(B);
        b.joinChannel("room5");
        b.call(ME, "room5", CallConstantExtend.STATUS_ROOM);
        Intent roomIntent = nextStarted();
        String tokens = roomIntent.getStringExtra(VoipConstant.EXTRA_SERVER_URL);
        CountDownLatch hungUp = new CountDownLatch(1);
        // The wrapper holds each token request until the latch is released, then forwards the same
        // form to the original token server and returns its answer.
        roomIntent.putExtra(VoipConstant.EXTRA_SERVER_URL, tokenServer(form -> {
            hungUp.await();
            return post(tokens, form);
        }));
        CallActivity call = start(CallActivity.class, roomIntent);
        // Hang-up happens while the token request is still held, and only then is the token
        // released.
        call.findViewById(R.id.call_btn_hangup).performClick();
        hungUp.countDown();
        // The 2000 ms deadline ends the wait even when no join comes, so the assertion after it
        // can check that none came.
        long end = System.currentTimeMillis() + 2000;
        StandInRule.await(() -> b.has("userJoined") || System.currentTimeMillis() > end);
        assertFalse(b.has("userJoined"));
    }

    @Test
    public void twoDeniedPermissionsAreAskedAgainTogether() throws Exception {
        String[] both = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        shadowOf(app).denyPermissions(both);
        Peer b = peer(B);
        b.joinChannel("room6");
        b.call(ME, "room6", CallConstantExtend.STATUS_ROOM);
        CallActivity call = start(CallActivity.class, nextStarted());
        // With the rationale flag set for both permissions and both denied, the screen asks again
        // for both in one request, as the array comparison checks.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(both[0], true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(both[1], true);
        answerPermissions(call, both, PackageManager.PERMISSION_DENIED);
        assertArrayEquals(both, shadowOf(call).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(both);
        // Once both are granted and the second request is answered, the screen joins room6 and B
        // sees ME.
        answerPermissions(call, both, PackageManager.PERMISSION_GRANTED);
        assertEquals(ME, b.expect("userJoined").getString("uid"));
    }

    @Test
    public void closedCallScreenStopsListeningToPhoneCalls() throws Exception {
        VoipManager.getInstance().connectManyPeopleRoom("room8", Collections.singletonList(B), false, false);
        // Built through a controller so the test can drive pause, stop and destroy itself; after
        // setup, the screen listens for call-state changes.
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, nextStarted()).setup();
        TelephonyManager phone = (TelephonyManager) screen.get().getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(PhoneStateListener.LISTEN_CALL_STATE, shadowOf(phone).getEventFlags());
        screen.get().findViewById(R.id.call_btn_hangup).performClick();
        screen.pause().stop().destroy();
        // After hang-up and destroy, the phone listener flags are back to none.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void unansweredCallHangsUpAfterNinetySeconds() throws Exception {
        Peer b = peer(B);
        VoipManager.getInstance().inviteConnectVideo(B, false);
        SingleCallActivity single = start(SingleCallActivity.class, nextStarted());
        b.expect("callvideo");

        // At 89 s the ringing screen is still open; one second more, 90 s in all, finishes it with
        // the no-answer toast and sends B a REJECT callResp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertFalse(single.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(single.isFinishing());
        assertEquals("对方无应答", ShadowToast.getTextOfLatestToast());
        assertEquals(RespConstant.STATUS_REJECT, b.expect("callResp").getInt("status"));
    }
}
