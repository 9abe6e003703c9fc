/*
 * Drives the app's push and VoIP clients end to end after a real login, against a local push
 * server. The @Before step logs a user in through the login screen, which starts push under the
 * account id ME. One test posts a notice through the server's send path, checks that it becomes a
 * system notification, and then tears push down. The other test places a video call from the
 * contacts tab. It checks both the call screen started locally and the message a second,
 * socket-only user receives. PushTestBase closes the sockets, activities and server after each
 * test.
 */
package com.aldelin.sgcp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.aldelin.appcloud.msgpush.sdk.MsgPushManager;
import com.aldelin.appcloud.voip.sdk.VoipConstant;
import com.aldelin.message.CallConstantExtend;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.activity.LdContactionActivity;
import com.aldelin.sgcp.android.activity.LdContactionActivityTest;
import com.aldelin.sgcp.android.activity.LdGuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.StartScreens;
import com.aldelin.sgcp.android.util.MsgPushUtils;
import com.aldelin.voip.SingleCallActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Push and calls as the app starts them after a login (MsgPushUtils), against both stand-ins. */
public class MsgPushUtilsTest extends PushTestBase {
    /**
     * The push account id the login is expected to produce. It is used as the notice target and as
     * the caller's sourceId.
     */
    private static final String ME = "aaabbb13800000002";
    private LdGuidanceByTabActivity main;

    /** wangwu logs in; the login screen then starts push with "aaabbb" + the user's mobile. */
    @Before
    public void login() {
        // loginApp blocks until MsgPushManager reports a push login, so each test starts with an
        // online socket. The returned main frame is where the call test opens its tab.
        main = loginApp("wangwu");
    }

    @Test
    public void pushedNoticeShowsNotificationUntilLogout() throws Exception {
        // Granted before anything is sent, so the app's handling of the notice is allowed to post
        // a notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Confirms push logged in under ME before the notice is addressed to it; otherwise the
        // server would route the notice to nobody in this app.
        assertEquals(ME, MsgPushManager.getInstance().getUserName());
        // Sent through the server's REST send path rather than a peer socket. It reaches the app
        // as a NOTICE_EVENT for ME, with a nested title/content object.
        post(url(R.string.action_push_send), json("clientNamespace", NS, "msgType", MsgPushUtils.NOTICE_EVENT,
                "targetId", ME, "content", json("title", "会议通知", "content", "明天九点开会")));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Delivery over the socket is asynchronous, so the test polls until exactly one
        // notification exists.
        StandInRule.await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("会议通知", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("明天九点开会", n.extras.getString(Notification.EXTRA_TEXT));

        // Teardown must both clear the manager's login flag and close the socket, which the server
        // sees as NS:ME going offline.
        MsgPushUtils.onDestory();
        assertFalse(MsgPushManager.getInstance().isLogined());
        StandInRule.await(() -> !server.isOnline(NS + ":" + ME));
    }

    @Test
    public void videoCallFromTheDirectoryReachesTheContact() throws Exception {
        // The peer opens its own push socket as the contact's account before the call, so the
        // server can route callvideo to it.
        Peer qianqi = peer("aaabbb13900000005");
        LdContactionActivity directory = StartScreens.open(main, R.id.rb_tab_convenient, "通讯录",
                LdContactionActivity.class);
        ListView list = LdContactionActivityTest.list(directory);
        // Directory rows arrive asynchronously; the click below needs the row to exist.
        LdContactionActivityTest.awaitNames(list, "[王五, 钱七, 冯八]");
        LdContactionActivityTest.row(list, "钱七").findViewById(R.id.btn_video_call).performClick();

        // The video-call button starts SingleCallActivity from the application context;
        // nextStarted waits until it appears.
        Intent ring = nextStarted();
        assertEquals(SingleCallActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(qianqi.user, ring.getStringExtra(VoipConstant.EXTRA_TARGETID));
        // The callee-side check: the callvideo carries the video status and the caller's account.
        // Its convId must equal the room id the call screen got, which ties both ends to one room.
        JSONObject callvideo = qianqi.expect("callvideo");
        assertEquals(CallConstantExtend.STATUS_VIDEO, callvideo.getInt("status"));
        assertEquals(ME, callvideo.getString("sourceId"));
        assertEquals(ring.getStringExtra(VoipConstant.EXTRA_ROOMID), callvideo.getString("convId"));
    }
}
