/*
 * Drives PlatformMessageActivity to compose, answer and forward messages, then checks the rows
 * stored in the "platformMessages" table. compose and answer open the screen into its compose
 * view. pickReceivers, together with the MsgScreens and MyGroupActivityTest helpers, carries
 * contacts and groups back through activity results, and send presses the action-bar button that
 * submits. Each test first switches the main frame to the user it acts as, because the mailbox
 * shown and the stored sender follow that user.
 */
package com.aldelin.sgcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

/** Writing, answering and forwarding platform messages; picking their receivers. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Before
    public void grant() {
        // Recording, the camera and album files need these three permissions before any test
        // touches the attachment views.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The compose screen of the 写消息 module (it opens over the outbox). */
    static PlatformMessageActivity compose() throws Exception {
        PlatformMessageActivity box = MsgScreens.openModule(MsgScreens.modules().get(), PlatformMessageActivity.class,
                "写消息");
        // Waiting for the receiver field means the compose view is up, and the pool wait lets the
        // background loading started on opening finish.
        StandInRule.await(() -> box.findViewById(R.id.iv_receiver) != null);
        StandInRule.awaitPool();
        return box;
    }

    /** Opens the contact picker from the receiver field and ticks those contacts of the user's own level. */
    static SelectContacterActivity pickReceivers(PlatformMessageActivity box, ShadowActivity.IntentForResult[] request,
                                                 String... names) throws Exception {
        // request is a one-slot out parameter: the picker is returned, while request[0] receives
        // the result request that the caller later answers with MsgScreens.returnResult.
        return MsgScreens.pick(box, ((InputView) box.findViewById(R.id.iv_receiver)).getEditText(), request, names);
    }

    static String receivers(PlatformMessageActivity box) {
        // The content is the comma-joined receiver names, e.g. "钱七,张三" after one contact and one
        // group.
        return ((InputView) box.findViewById(R.id.iv_receiver)).getContent();
    }

    static void send(PlatformMessageActivity box) {
        MsgScreens.actionBar(box, R.id.moodlog_searchId).performClick();
    }

    /** The stored message of that title and sender. */
    JsonObject sent(String title, String senderId) {
        // Matches on both title and sender, because a reply keeps its original's title; the first
        // match wins, and no match fails the test.
        for (JsonObject message : standIn.server().store().table("platformMessages")) {
            if (message.get("title").getAsString().equals(title) && message.get("senderId").getAsString().equals(senderId)) {
                return message;
            }
        }
        throw new AssertionError("not sent: " + title);
    }

    static String fileNames(JsonObject message) {
        List<String> names = new ArrayList<String>();
        for (JsonElement file : message.getAsJsonArray("attachFiles")) {
            String name = file.getAsJsonObject().get("fileName").getAsString();
            // Keeps only the extension from the last dot, e.g. "现场 1.jpg" gives ".jpg", so only
            // the kinds of the files are compared; each name needs a dot.
            names.add(name.substring(name.lastIndexOf('.')));
        }
        return names.toString();
    }

    @Test
    public void writesToPickedContactsAndAGroupWithARecordingAndAPhoto() throws Exception {
        // wangwu sends as u2, as the stored senderId shows.
        WorkScreens.mainFrame("wangwu");
        PlatformMessageActivity box = compose();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        SelectContacterActivity picker = pickReceivers(box, request, "钱七");
        // A second picker, for groups, opens for result from the contact picker; its answer goes
        // back to the contact picker before that picker answers the compose screen.
        picker.findViewById(R.id.tv_select).performClick();
        ShadowActivity.IntentForResult groupRequest = shadowOf(picker).getNextStartedActivityForResult();
        MyGroupActivity groups = MsgScreens.open(picker, MyGroupActivity.class, groupRequest);
        // Once the two groups show, row 0, "社区网格员", is chosen, which adds 张三 beside the picked 钱七.
        MyGroupActivityTest.awaitGroups(groups, "[社区网格员, 区综治办]");
        ((ListView) groups.findViewById(R.id.group_list)).performItemClick(null, 0, 0);
        MyGroupActivityTest.submit(groups);
        MsgScreens.returnResult(picker, groupRequest, groups);
        MyGroupActivityTest.submit(picker);
        MsgScreens.returnResult(box, request[0], picker);
        // Receivers come in order, contact first and then group member, and are stored as ids
        // ["u5","u3"].
        assertEquals("钱七,张三", receivers(box));

        ((InputView) box.findViewById(R.id.iv_title)).setText("周末值班");
        ((InputViewWithRecorder) box.findViewById(R.id.msg_content)).setText("周六由钱七值班");
        MsgScreens.record(box.findViewById(R.id.msg_content), "voice");
        // After a recording and a camera photo, a third file comes from the album.
        MsgScreens.takePhoto(box, box.findViewById(R.id.msg_attachment_view), MsgScreens.PHOTO);
        // and a picture of the album, from a folder of its own
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/现场 1.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), MsgScreens.PHOTO);
        // Entry 1 of the attachment dialog opens the album for result, and the result hands back
        // the chosen paths under "return_image_path".
        box.findViewById(R.id.attachment_icon_image).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items)).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult album = shadowOf(box).getNextStartedActivityForResult();
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(picture.getPath());
        shadowOf(box).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("return_image_path", chosen));
        send(box);
        ListView outbox = PlatformMessageActivityTest.awaitTitles(box, "[周末值班, 网格巡查安排]");
        JsonObject message = sent("周末值班", "u2");
        // Content, receiver ids and file kinds in order: the recording as .3gpp, the camera photo
        // as .jpg and the album picture as .jpg.
        assertEquals("周六由钱七值班|[\"u5\",\"u3\"]|[.3gpp, .jpg, .jpg]", message.get("content").getAsString() + "|"
                + message.get("receiverIds") + "|" + fileNames(message));
        // The album file keeps its own name, and the file on disk is still there after sending.
        assertEquals("现场 1.jpg", message.getAsJsonArray("attachFiles").get(2).getAsJsonObject().get("fileName")
                .getAsString());
        assertTrue(picture.exists());

        // The newest message tops the outbox, and its detail shows the receivers and the send-time
        // label.
        outbox.getChildAt(0).performClick();
        PlatformMessageActivityTest.awaitDetail(box, "周末值班");
        assertEquals("收件人:钱七,张三|发送时间:", PlatformMessageActivityTest.text(box, R.id.detailmsg_sender)
                + PlatformMessageActivityTest.text(box, R.id.tv_sender) + "|"
                + PlatformMessageActivityTest.text(box, R.id.txt_time));

        // it is in each receiver's inbox, unread
        WorkScreens.mainFrame("zhangsan");
        // As zhangsan (u3), the same message tops the inbox with the unread dot and the attachment
        // icon visible.
        PlatformMessageActivity inbox = MsgScreens.openModule(MsgScreens.modules().get(), PlatformMessageActivity.class,
                "收件箱");
        ListView list = PlatformMessageActivityTest.awaitTitles(inbox, "[周末值班, 网格巡查安排, 关于开展矛盾纠纷排查的通知]");
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_dot).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_attachment).getVisibility());
    }

    /** Opens 关于开展矛盾纠纷排查的通知 in wangwu's inbox and taps the reply popup's entry. */
    static PlatformMessageActivity answer(int entry) throws Exception {
        PlatformMessageActivity box = MsgScreens.openModule(MsgScreens.modules().get(), PlatformMessageActivity.class,
                "收件箱");
        // Child 1 is the second inbox row, the notice to be answered.
        PlatformMessageActivityTest.awaitTitles(box, "[系统升级通知, 关于开展矛盾纠纷排查的通知]").getChildAt(1).performClick();
        PlatformMessageActivityTest.awaitDetail(box, "关于开展矛盾纠纷排查的通知");
        box.findViewById(R.id.img_reply).performClick();
        // The reply button shows a popup whose entries are the reply and forward actions; entry is
        // the view id to tap.
        PopupWindow popup = shadowOf(box.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        // Waiting for the receiver field means the compose view for the answer is up.
        StandInRule.await(() -> box.findViewById(R.id.iv_receiver) != null);
        return box;
    }

    @Test
    public void answersToTheSenderAndForwardsToAPickedContact() throws Exception {
        WorkScreens.mainFrame("wangwu");
        PlatformMessageActivity box = answer(R.id.msg_reply);
        // A reply goes to the original sender, 李四, and the receiver field is disabled so the
        // receiver cannot be changed.
        assertEquals("李四", receivers(box));
        assertFalse(box.findViewById(R.id.iv_receiver).isEnabled());
        // The original content is shown beside the new reply.
        assertEquals("请各街道于本周五前完成辖区矛盾纠纷排查，并报送排查情况。",
                ((InputView) box.findViewById(R.id.reply_content)).getContent());
        ((InputViewWithRecorder) box.findViewById(R.id.msg_content)).setText("已完成排查");
        send(box);
        PlatformMessageActivityTest.awaitDetail(box, "关于开展矛盾纠纷排查的通知");
        JsonObject reply = sent("关于开展矛盾纠纷排查的通知", "u2");
        // The stored reply has the new content, receiver u1, and replyMessageId m1 pointing at the
        // answered message.
        assertEquals("已完成排查|[\"u1\"]|m1", reply.get("content").getAsString() + "|" + reply.get("receiverIds")
                + "|" + reply.get("replyMessageId").getAsString());

        box = answer(R.id.msg_forward);
        // Forwarding prefills the title, but receivers must still be picked, here 冯八 (u6).
        assertEquals("关于开展矛盾纠纷排查的通知", ((InputView) box.findViewById(R.id.iv_title)).getContent());
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        SelectContacterActivity picker = pickReceivers(box, request, "冯八");
        MyGroupActivityTest.submit(picker);
        MsgScreens.returnResult(box, request[0], picker);
        send(box);
        PlatformMessageActivityTest.awaitDetail(box, "关于开展矛盾纠纷排查的通知");
        // The loop keeps the last message addressed only to u6; if there is none, forwarded stays
        // null and the assert below throws a NullPointerException.
        JsonObject forwarded = null;
        for (JsonObject message : standIn.server().store().where("platformMessages",
                m -> m.get("receiverIds").toString().equals("[\"u6\"]"))) {
            forwarded = message;
        }
        // The forwarded copy keeps the original title and content.
        assertEquals("关于开展矛盾纠纷排查的通知|请各街道于本周五前完成辖区矛盾纠纷排查，并报送排查情况。",
                forwarded.get("title").getAsString() + "|" + forwarded.get("content").getAsString());
    }

    @Test
    public void needsReceiversATitleAContentAndAtMostEightMegabytesOfFiles() throws Exception {
        WorkScreens.mainFrame("wangwu");
        PlatformMessageActivity box = compose();
        // Checks run in order and stop at the first gap: receivers, then title, then content, then
        // the 8 MB limit.
        send(box);
        assertEquals("收件人不能为空!", PlatformMessageActivityTest.tip());
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        SelectContacterActivity picker = pickReceivers(box, request, "钱七");
        MyGroupActivityTest.submit(picker);
        MsgScreens.returnResult(box, request[0], picker);
        send(box);
        assertEquals("标题不能为空!", PlatformMessageActivityTest.tip());
        ((InputView) box.findViewById(R.id.iv_title)).setText("现场照片");
        send(box);
        assertEquals("内容不能为空!", PlatformMessageActivityTest.tip());
        ((InputViewWithRecorder) box.findViewById(R.id.msg_content)).setText("见附件");
        // A photo of 9 × 1024 × 1024 bytes exceeds the 8 MB total, so the send is refused even
        // with every field filled.
        MsgScreens.takePhoto(box, box.findViewById(R.id.msg_attachment_view), new byte[9 * 1024 * 1024]);
        send(box);
        assertEquals("附件总量不得超过8M", PlatformMessageActivityTest.tip());
        // After the pool settles the table still holds 3 messages, so none of the four refused
        // sends was stored, and the typed title is kept.
        StandInRule.awaitPool();
        assertEquals(3, standIn.server().store().table("platformMessages").size());
        assertEquals("现场照片", ((InputView) box.findViewById(R.id.iv_title)).getContent());
    }
}
