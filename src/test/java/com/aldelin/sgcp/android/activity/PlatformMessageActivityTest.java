package com.aldelin.sgcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.adapter.ReceiveMsgAdapter;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessage;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Call;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Platform messages: the module list, the boxes and a message's detail. */
@RunWith(RobolectricTestRunner.class)
public class PlatformMessageActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    static ListView list(PlatformMessageActivity activity) {
        // The pull-to-refresh widget wraps the inner ListView that holds the adapter and its rows.
        return ((PullToRefreshListView) activity.findViewById(R.id.message_list)).getRefreshableView();
    }

    static String titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (Object message : MsgScreens.items(list)) {
            titles.add(((PlatformMessage) message).getTitle());
        }
        return titles.toString();
    }

    /** Waits until the box lists these titles, newest first. */
    static ListView awaitTitles(PlatformMessageActivity activity, String expected) throws Exception {
        try {
            // The list exists only while the box is shown rather than a detail. The footer count
            // must be zero so that a page load still under way is not read.
            StandInRule.await(() -> activity.findViewById(R.id.message_list) != null
                    && titles(list(activity)).equals(expected) && list(activity).getFooterViewsCount() == 0);
        } catch (AssertionError e) {
            // Reports what the box listed instead, or "nothing" when the detail is shown, to make
            // a timeout readable.
            throw new AssertionError("lists " + (activity.findViewById(R.id.message_list) == null ? "nothing"
                    : titles(list(activity))), e);
        }
        StandInRule.awaitPool();
        // Lays the list out so that getChildAt returns row views for the assertions.
        MsgScreens.layout(list(activity));
        return list(activity);
    }

    static String text(PlatformMessageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the detail shows the message of that title. */
    static void awaitDetail(PlatformMessageActivity activity, String title) throws Exception {
        // tv_title exists only once the detail view has replaced the list.
        StandInRule.await(() -> activity.findViewById(R.id.tv_title) != null && text(activity, R.id.tv_title).equals(title));
        StandInRule.awaitPool();
    }

    static String tip() {
        // Runs posted main-looper work so a tip raised by the last action has been shown as a
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void moduleBadgeInboxNewestFirstUnreadDotsAndDetail() throws Exception {
        WorkScreens.mainFrame("wangwu");
        ActivityController<GuidanceByTabActivity> home = MsgScreens.modules();
        StandInRule.awaitPool();
        ListView modules = (ListView) home.get().findViewById(R.id.interaction_list);
        MsgScreens.layout(modules);
        // The first module row carries the badge; it shows the unread count of that module.
        TextView badge = (TextView) modules.getChildAt(0).findViewById(R.id.interaction_item_news);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // The second module has no unread count, so its badge is hidden.
        assertEquals(View.GONE, modules.getChildAt(1).findViewById(R.id.interaction_item_news).getVisibility());

        PlatformMessageActivity inbox = MsgScreens.openModule(home.get(), PlatformMessageActivity.class, "收件箱");
        ListView list = awaitTitles(inbox, "[系统升级通知, 关于开展矛盾纠纷排查的通知]");
        assertEquals("收件箱", ((TextView) MsgScreens.actionBar(inbox, R.id.moodlog_title)).getText().toString());
        // Row 1 is the older message, because the box sorts newest first.
        View row = list.getChildAt(1);
        assertEquals("李四|3月2日|请各街道于本周五前完成辖区矛盾纠纷排查，并报送排查情况。",
                ((TextView) row.findViewById(R.id.msg_sender)).getText() + "|"
                        + ((TextView) row.findViewById(R.id.msg_time)).getText() + "|"
                        + ((TextView) row.findViewById(R.id.msg_detail)).getText());
        // The dot marks the message as unread for the logged-in receiver.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_dot).getVisibility());

        // Opens the detail inside the same activity, which also marks the message read.
        row.performClick();
        awaitDetail(inbox, "关于开展矛盾纠纷排查的通知");
        assertEquals("李四|娄星区|个人|2026-03-02 09:00:00|请各街道于本周五前完成辖区矛盾纠纷排查，并报送排查情况。",
                text(inbox, R.id.tv_sender) + "|" + text(inbox, R.id.tv_org) + "|" + text(inbox, R.id.tv_type) + "|"
                        + text(inbox, R.id.tv_time) + "|"
                        + ((InputViewWithRecorder) inbox.findViewById(R.id.tv_detail)).getText());
        MsgScreens.actionBar(inbox, R.id.moodlog_icon).performClick();
        // The back icon returns to the box and reloads it; the opened message's dot is now hidden
        // while the other stays.
        list = awaitTitles(inbox, "[系统升级通知, 关于开展矛盾纠纷排查的通知]");
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.img_dot).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_dot).getVisibility());

        // back on the module list, the badge counts what is still unread
        home.pause().resume();
        StandInRule.awaitPool();
        MsgScreens.layout(modules);
        assertEquals("1", badge.getText().toString());
    }

    /** A message to wangwu in the server's store, as one sent to him would be. */
    JsonObject message(String id, String title, String sendDate) {
        // Gson's parser accepts the single quotes. The empty readBy and deletedBy leave the
        // message unread and not deleted for its receiver.
        JsonObject message = JsonParser.parseString("{'content': '', 'senderId': 'u1', 'receiverIds': ['u2'],"
                + " 'receiverNames': '王五', 'receiverType': 'user', 'sendType': 0, 'attachFiles': [], 'readBy': [],"
                + " 'deletedBy': [], 'senderDeleted': false}").getAsJsonObject();
        message.addProperty("id", id);
        message.addProperty("title", title);
        message.addProperty("sendDate", sendDate);
        standIn.server().store().table("platformMessages").add(message);
        return message;
    }

    @Test
    public void theInboxPagesTenAtATimeUntilAnEmptyPage() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // %02d pads the day so that the send dates sort as text in the same order as in time.
            message("p" + i, "通知" + i, String.format("2026-04-%02d 08:00:00", i));
        }
        WorkScreens.mainFrame("wangwu");
        PlatformMessageActivity inbox = MsgScreens.openModule(MsgScreens.modules().get(), PlatformMessageActivity.class,
                "收件箱");
        // The first request returns ten messages, newest first.
        ListView list = awaitTitles(inbox, "[通知12, 通知11, 通知10, 通知9, 通知8, 通知7, 通知6, 通知5, 通知4, 通知3]");
        PullToRefreshListView.InternalListView internal = (PullToRefreshListView.InternalListView) list;
        // The arguments are the first visible row 0, 10 visible and 10 in total; the last row is
        // in view, so the list asks for the next page. That page brings the other two seeded
        // messages and the store's two.
        internal.onScroll(internal, 0, 10, 10);
        awaitTitles(inbox, "[通知12, 通知11, 通知10, 通知9, 通知8, 通知7, 通知6, 通知5, 通知4, 通知3, 通知2, 通知1,"
                + " 系统升级通知, 关于开展矛盾纠纷排查的通知]");
        // Now rows 4 to 13 of 14 are in view, which reaches the end again; this page comes back
        // empty and its footer is removed.
        internal.onScroll(internal, 4, 10, 14);
        StandInRule.await(() -> internal.getFooterViewsCount() == 0);
        assertEquals(14, MsgScreens.items(list).size());
        // The list wraps the adapter in a HeaderViewListAdapter because of its header and footer;
        // loadNextPage being false means the empty page ended the paging.
        assertFalse(((ReceiveMsgAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                .loadNextPage());
    }

    static String names(List<AttachFile> files) {
        List<String> names = new ArrayList<String>();
        for (AttachFile file : files) {
            names.add(file.getFileName());
        }
        return names.toString();
    }

    /** 现场照片 to wangwu, with a photo and a recording on the server; wangwu opens it in his inbox. */
    PlatformMessageActivity openPhotoAndRecording() throws Exception {
        JsonArray files = new JsonArray();
        for (String name : new String[] {"现场.jpg", "录音.3gpp"}) {
            Call.Upload upload = new Call.Upload();
            upload.fileName = name;
            upload.contentType = name.endsWith(".jpg") ? "image/jpeg" : "audio/3gpp";
            upload.data = new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9};
            JsonObject file = new JsonObject();
            // saveFile keeps the upload in the store and returns the URL used as the attachment's
            // address.
            file.addProperty("fileActualUrl", standIn.server().store().saveFile(upload));
            file.addProperty("fileName", name);
            files.add(file);
        }
        return openDetail(files);
    }

    /** 现场照片 to wangwu with these attachments; wangwu opens it in his inbox. */
    PlatformMessageActivity openDetail(JsonArray files) throws Exception {
        // Its send date is later than the store's messages, so it becomes row 0 of the box.
        message("m4", "现场照片", "2026-03-07 10:00:00").add("attachFiles", files);
        WorkScreens.mainFrame("wangwu");
        PlatformMessageActivity inbox = MsgScreens.openModule(MsgScreens.modules().get(), PlatformMessageActivity.class,
                "收件箱");
        awaitTitles(inbox, "[现场照片, 系统升级通知, 关于开展矛盾纠纷排查的通知]").getChildAt(0).performClick();
        awaitDetail(inbox, "现场照片");
        return inbox;
    }

    @Test
    public void detailShowsAttachmentsStepsThroughTheBoxAndDeletes() throws Exception {
        PlatformMessageActivity inbox = openPhotoAndRecording();
        // The photo goes to the attachment strip and the recording to the text view's recorder
        // list; each shows only its own kind.
        assertEquals("[现场.jpg]", names(((AttachmentView) inbox.findViewById(R.id.attachment_view)).getAttachFiles()));
        assertEquals("[录音.3gpp]",
                names(((InputViewWithRecorder) inbox.findViewById(R.id.tv_detail)).getAttachFileRecorder()));

        // On the detail, moodlog_addId steps to the previous message and moodlog_searchId to the
        // next one; the first message has no previous message.
        MsgScreens.actionBar(inbox, R.id.moodlog_addId).performClick();
        assertEquals("当前已经是第一封了!", tip());
        MsgScreens.actionBar(inbox, R.id.moodlog_searchId).performClick();
        awaitDetail(inbox, "系统升级通知");
        // a message the system sent can be forwarded, not answered
        inbox.findViewById(R.id.img_reply).performClick();
        PopupWindow popup = shadowOf(inbox.getApplication()).getLatestPopupWindow();
        // The reply entry is hidden for this message, leaving forwarding.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.msg_reply).getVisibility());
        popup.dismiss();
        MsgScreens.actionBar(inbox, R.id.moodlog_searchId).performClick();
        awaitDetail(inbox, "关于开展矛盾纠纷排查的通知");
        MsgScreens.actionBar(inbox, R.id.moodlog_searchId).performClick();
        // Stepping past the oldest message gives a tip and keeps the shown message.
        assertEquals("当前已经是最后一封了!", tip());

        inbox.findViewById(R.id.img_delete).performClick();
        // Confirms the delete dialog; the deleted message was the last in the box, so the detail
        // moves back to the previous one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDetail(inbox, "系统升级通知");
        // Deleting adds the receiver's id to the message's deletedBy instead of removing the
        // record.
        assertEquals("[\"u2\"]", standIn.server().store().find("platformMessages", "id", "m1").get("deletedBy").toString());
        MsgScreens.actionBar(inbox, R.id.moodlog_icon).performClick();
        // After the delete the box lists the two remaining messages.
        awaitTitles(inbox, "[现场照片, 系统升级通知]");
    }

    /**
     * A second server for photos, counting the requests for each path: a name with "lost" is
     * missing (404), one with "cut" breaks off after 4 of its 1024 bytes, any other is sent whole.
     */
    static HttpServer photoServer(Map<String, Integer> requests) throws Exception {
        // Port 0 lets the system pick a free loopback port, and photos() reads it back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The handler runs on the server's thread, so the count map is locked here and
            // wherever the tests read it.
            synchronized (requests) {
                requests.merge(path, 1, Integer::sum);
            }
            if (path.contains("lost")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Declares 1024 bytes for a cut name but writes only 4 before closing, so the
                // client sees the body end early; other names declare and send 4.
                exchange.sendResponseHeaders(200, path.contains("cut") ? 1024 : 4);
                exchange.getResponseBody().write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** JSON of attachments with these names on that server. */
    static JsonArray photos(HttpServer server, String... names) {
        JsonArray files = new JsonArray();
        for (String name : names) {
            JsonObject file = new JsonObject();
            // Builds each URL from the server's real port, so several servers can run at once.
            file.addProperty("fileActualUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/photos/" + name);
            file.addProperty("fileName", name);
            files.add(file);
        }
        return files;
    }

    @Test
    public void detailFetchesEachPhotoOnceAndOneTheServerLostOnlyOnce() throws Exception {
        // TreeMap sorts the paths, so toString gives a fixed order for the assertion.
        Map<String, Integer> requests = new TreeMap<String, Integer>();
        HttpServer server = photoServer(requests);
        try {
            openDetail(photos(server, "whole.jpg", "lost.jpg"));
            // The missing photo raises the download-failed tip.
            assertEquals("文件下载失败", tip());
            synchronized (requests) {
                // Each photo is fetched once under its thumbnail name, with (slImg) before the
                // extension; the missing photo is not requested again.
                assertEquals("{/photos/lost(slImg).jpg=1, /photos/whole(slImg).jpg=1}", requests.toString());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPhotoWhoseDownloadBreaksOffIsTriedOnceMoreAndKeepsNoPath() throws Exception {
        Map<String, Integer> requests = new TreeMap<String, Integer>();
        HttpServer server = photoServer(requests);
        try {
            PlatformMessageActivity inbox = openDetail(photos(server, "cut.jpg"));
            synchronized (requests) {
                // The broken-off download is retried once, which gives two requests for the same
                // path.
                assertEquals("{/photos/cut(slImg).jpg=2}", requests.toString());
            }
            // After both tries fail, the attachment keeps no local file path.
            assertEquals(null, ((AttachmentView) inbox.findViewById(R.id.attachment_view)).getAttachFiles().get(0)
                    .getFilePath());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void deleteAfterAStepThatFailedToLoadDeletesTheShownMessage() throws Exception {
        PlatformMessageActivity inbox = openPhotoAndRecording();
        // the next message was deleted meanwhile, as on another device
        standIn.server().store().find("platformMessages", "id", "m3").getAsJsonArray("deletedBy").add("u2");
        MsgScreens.actionBar(inbox, R.id.moodlog_searchId).performClick();
        StandInRule.awaitPool();
        // The failed step tips that the message is gone and leaves the current message shown.
        assertEquals("消息不存在", tip());
        assertEquals("现场照片", text(inbox, R.id.tv_title));

        inbox.findViewById(R.id.img_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInRule.awaitPool();
        // The delete acts on the message still shown, not on the one the failed step tried to
        // load.
        assertEquals("[\"u2\"]", standIn.server().store().find("platformMessages", "id", "m4").get("deletedBy").toString());
    }

    @Test
    public void forwardsAMessageWithItsRecordingDownloadedAndItsPhoto() throws Exception {
        // as on a fresh install, there is no recording cache folder yet
        File[] cached = new File(CommonConstant.RECORDING_CACHE_PATH).listFiles();
        // The cached files are removed first because File.delete does not remove a folder that
        // still holds files.
        for (File file : cached == null ? new File[0] : cached) {
            file.delete();
        }
        new File(CommonConstant.RECORDING_CACHE_PATH).delete();
        PlatformMessageActivity box = openPhotoAndRecording();
        box.findViewById(R.id.img_reply).performClick();
        // The forward entry of the reply popup opens the send form in the same activity.
        shadowOf(box.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.msg_forward).performClick();
        // The send form is up once its receiver field exists.
        StandInRule.await(() -> box.findViewById(R.id.iv_receiver) != null);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        SelectContacterActivity picker = SendMessageTest.pickReceivers(box, request, "冯八");
        MyGroupActivityTest.submit(picker);
        // Delivers the picker's ticked receiver to the send form.
        MsgScreens.returnResult(box, request[0], picker);
        ListView recordings = (ListView) box.findViewById(R.id.msg_content).findViewById(R.id.inputrecorder_list);
        MsgScreens.layout(recordings);
        // The recording's more icon opens the dialog whose play button fetches the recording into
        // the new cache folder.
        recordings.getChildAt(0).findViewById(R.id.audio_more_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.recorder_play).performClick();
        // Four bytes is the size of the uploaded recording, so the download has completed.
        StandInRule.await(() -> ((InputViewWithRecorder) box.findViewById(R.id.msg_content)).getRecorders().get(0)
                .sampleFile().length() == 4);
        ShadowDialog.getLatestDialog().dismiss();
        SendMessageTest.send(box);
        // Sending returns the activity to the message's detail.
        awaitDetail(box, "现场照片");

        // A second account logs in; its inbox holds only the forwarded message.
        WorkScreens.mainFrame("fengba");
        PlatformMessageActivity inbox = MsgScreens.openModule(MsgScreens.modules().get(), PlatformMessageActivity.class,
                "收件箱");
        awaitTitles(inbox, "[现场照片]").getChildAt(0).performClick();
        awaitDetail(inbox, "现场照片");
        // the photo goes on as the box downloaded it (its name then carries the thumbnail's mark)
        String photos = names(((AttachmentView) inbox.findViewById(R.id.attachment_view)).getAttachFiles());
        // The pattern allows a suffix after .jpg but only one name, so exactly one photo arrived.
        assertTrue(photos, photos.matches("\\[现场\\.jpg[^,]*]"));
        assertEquals("[录音.3gpp]",
                names(((InputViewWithRecorder) inbox.findViewById(R.id.tv_detail)).getAttachFileRecorder()));
    }
}
