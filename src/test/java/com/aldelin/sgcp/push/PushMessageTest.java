package com.aldelin.sgcp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.aldelin.appcloud.msgpush.sdk.MsgConfig;
import com.aldelin.appcloud.msgpush.sdk.MsgPushManager;
import com.aldelin.appcloud.msgpush.sdk.notification.NotificationConfig;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;

import org.junit.Test;

import java.util.List;

public class PushMessageTest extends PushTestBase {

    @Test
    public void loggedInAppShowsPushedNoticeAsNotification() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        loginApp("aaabbb13800000001");
        assertTrue(server.isOnline(NS + ":aaabbb13800000001"));

        NotificationConfig config = new NotificationConfig();
        config.context = app;
        config.type = "notice";
        config.SmallIcon = android.R.drawable.stat_notify_chat;
        MsgPushManager.getInstance().regListener("notice", args -> { }, config);
        String result = post(url(R.string.action_push_send), json("clientNamespace", NS, "msgType", "notice",
                "targetId", "aaabbb13800000001", "content", json("title", "会议通知", "content", "明天九点开会")));
        assertEquals(1, new org.json.JSONObject(result).getInt("data"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandInRule.await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("会议通知", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("明天九点开会", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void connectionUrlCarriesTokenAndClientId() {
        MsgConfig config = MsgConfig.getInstance().setSocketUrl("http://h:1").setClientNameSpace(NS);
        config.setToken("t1");
        config.setUserName("aaabbb1");
        assertEquals("http://h:1?token=t1&clientid=" + NS + ":aaabbb1", config.getSocketUrl4Params());
        config.setToken(null);
        config.setClientNameSpace(null);
        assertEquals("http://h:1?clientid=aaabbb1", config.getSocketUrl4Params());
        config.setUserName(null);
    }
}
