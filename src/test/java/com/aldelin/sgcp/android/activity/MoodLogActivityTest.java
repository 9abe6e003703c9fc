/*
 * Robolectric tests of the mood-log screen MoodLogActivity. open() logs a user in, starts the
 * activity and waits for background work to finish. The helpers unwrap the list's adapter, read
 * row titles, reach the action bar's custom view and find the MoodLogEditFragment that replaces
 * the list in content_frame. The tests switch the spinner between position 0 (my logs), 1 (my
 * comments) and 2 (subordinates' logs), search, page, add, edit and delete attachments, and
 * comment. They then check the list rows and the records in standIn.server().store(). In the
 * editor the list's search button saves, and its add button returns to the list.
 */
package com.aldelin.sgcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.aldelin.sgcp.Devices;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.adapter.MoodLogAdapter;
import com.aldelin.sgcp.android.fragment.MoodLogEditFragment;
import com.aldelin.sgcp.bean.moodlog.CommentLog;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The mood logs (心情日志), started as the module grid starts MoodLogActivity. */
@RunWith(RobolectricTestRunner.class)
public class MoodLogActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /** Logs in and opens the mood logs ("my logs" first), as the module grid opens MoodLogActivity. */
    public static ActivityController<MoodLogActivity> open(StandInRule standIn, String user) throws Exception {
        // Every user logs in with the same password "123456".
        standIn.login(user, "123456");
        // setup() takes the activity through create, start and resume, so the first page request
        // has already been sent.
        ActivityController<MoodLogActivity> controller = Robolectric.buildActivity(MoodLogActivity.class).setup();
        // Waits for that request, so callers find the first rows already loaded.
        StandInRule.awaitPool();
        return controller;
    }

    public static MoodLogAdapter adapter(MoodLogActivity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.moodlog_list)).getRefreshableView();
        // The list wraps its adapter in a HeaderViewListAdapter because it has header or footer
        // views, so the MoodLogAdapter has to be unwrapped.
        return (MoodLogAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    public static List<String> titles(MoodLogAdapter adapter) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            // Rows are PeopleLog in the two log modes and CommentLog in "my comments"; for a
            // CommentLog the comment text is used as the title, and any other row type throws
            // ClassCastException.
            titles.add(row instanceof PeopleLog ? ((PeopleLog) row).getTitle() : ((CommentLog) row).getComments());
        }
        return titles;
    }

    /** Waits until the list (back on screen) shows these titles (comments for "my comments"). */
    public static void awaitTitles(MoodLogActivity activity, String expected) {
        // The null check is needed because while the editor fragment is shown, the list is not on
        // screen.
        StandInRule.await(() -> activity.findViewById(R.id.moodlog_list) != null
                && titles(adapter(activity)).toString().equals(expected));
    }

    /** A view of the action bar's custom view (the list's and the editor's buttons). */
    public static View actionBar(MoodLogActivity activity, int id) {
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    @Test
    public void listsMyLogsMyCommentsAndSubordinatesLogsWithSearchAndTheOrgDrawer() throws Exception {
        MoodLogActivity activity = open(standIn, "lisi").get();
        // lisi has no logs of his own, so the first list is empty.
        awaitTitles(activity, "[]");
        Spinner spinner = (Spinner) actionBar(activity, R.id.moodlog_spinner);

        // The add button shows only in "my logs"; the assertions below check that it is GONE for
        // comments and for subordinates' logs.
        assertEquals(View.VISIBLE, actionBar(activity, R.id.moodlog_addId).getVisibility());
        spinner.setSelection(1);
        awaitTitles(activity, "[安排得很好。]");
        assertEquals(View.GONE, actionBar(activity, R.id.moodlog_addId).getVisibility());
        assertEquals("街道例会", ((CommentLog) adapter(activity).getItem(0)).getLogTitle());
        // the search looks at the commented logs
        search(activity, "走访", null);
        StandInRule.awaitPool();
        assertEquals("[]", titles(adapter(activity)).toString());

        spinner.setSelection(2);
        awaitTitles(activity, "[街道例会, 入户走访]");
        assertEquals(View.GONE, actionBar(activity, R.id.moodlog_addId).getVisibility());

        // An empty title with a publish date narrows the subordinates' logs to the one published
        // that day.
        search(activity, "", "2024-05-07");
        awaitTitles(activity, "[入户走访]");
        search(activity, "例会", null);
        awaitTitles(activity, "[街道例会]");

        actionBar(activity, R.id.moodlog_icon).performClick();
        // The drawer is opened and closed without animation, so no looper idle is needed for it.
        activity.mContentLayout.openDrawer(Gravity.LEFT, false);
        ListView orgs = ((PullToRefreshListView) activity.findViewById(R.id.left_list)).getRefreshableView();
        // Builds the first org row and clicks it, which makes org "11" the current org and reloads
        // the list.
        orgs.getAdapter().getView(0, null, orgs).performClick();
        StandInRule.await(() -> "11".equals(Utils.getCurrentOrg().getId()));
        activity.mContentLayout.closeDrawer(Gravity.LEFT, false);
        awaitTitles(activity, "[入户走访]");
    }

    /** Fills the search dialog: the title, and the publish date through its date picker (null: none). */
    private static void search(MoodLogActivity activity, String title, String date) {
        actionBar(activity, R.id.moodlog_searchId).performClick();
        // The search button opens a dialog, and the test fills in the latest one shown.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((InputView) dialog.findViewById(R.id.dialog_moodlog_title)).setText(title);
        if (date != null) {
            ((InputView) dialog.findViewById(R.id.dialog_moodlog_publishDate)).getEditText().performClick();
            // Tapping the date field opens a picker, and Devices.pickDate answers it with the
            // given day.
            Devices.pickDate(date);
        }
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void pagesTenLogsAtATimeUntilAnEmptyPage() throws Exception {
        // Stores 11 logs for u3 with ids 701 to 711, titled 日志1 to 日志11 and dated June 1 to June
        // 11.
        for (int i = 1; i <= 11; i++) {
            JsonObject log = new JsonObject();
            log.addProperty("id", String.valueOf(700 + i));
            log.addProperty("userId", "u3");
            log.addProperty("title", "日志" + i);
            log.addProperty("publishDate", String.format("2024-06-%02d", i));
            standIn.server().store().table("peopleLogs").add(log);
        }
        MoodLogActivity activity = open(standIn, "zhangsan").get();
        MoodLogAdapter adapter = adapter(activity);
        // A page holds 10 rows and the newest date comes first, so 日志11 heads the list.
        StandInRule.await(() -> adapter.getCount() == 10);
        assertEquals("日志11", titles(adapter).get(0));

        PullToRefreshListView.InternalListView list = (PullToRefreshListView.InternalListView)
                ((PullToRefreshListView) activity.findViewById(R.id.moodlog_list)).getRefreshableView();
        // With first=0, visible=10 and total=10 the last row is in view, which starts loading the
        // next page; a footer shows while it loads.
        list.onScroll(list, 0, 10, 10);
        // The second page adds the last 2 of zhangsan's 12 logs, and the older 入户走访 ends up at
        // index 11.
        StandInRule.await(() -> list.getFooterViewsCount() == 0 && adapter.getCount() == 12);
        assertEquals("入户走访", titles(adapter).get(11));
        // Scrolling to the end again asks for a third page, which comes back empty, so the count
        // stays 12 and loadNextPage refuses to load more.
        list.onScroll(list, 2, 10, 12);
        StandInRule.await(() -> list.getFooterViewsCount() == 0);
        assertEquals(12, adapter.getCount());
        assertFalse(adapter.loadNextPage());
    }
    public static MoodLogEditFragment editor(MoodLogActivity activity) {
        // When a log is added, opened or edited, the editor fragment replaces the list in
        // content_frame.
        return (MoodLogEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static View field(MoodLogActivity activity, int id) {
        return editor(activity).getView().findViewById(id);
    }

    @Test
    public void addsALogWithARecordingAndAPhotoAndRefusesAMissingTitle() throws Exception {
        // Recording, the camera and saving files need these permissions before Devices.record and
        // Devices.takePhoto.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MoodLogActivity activity = open(standIn, "zhangsan").get();
        awaitTitles(activity, "[入户走访]");
        actionBar(activity, R.id.moodlog_addId).performClick();
        // Lets the fragment transaction started by the add button run, so the editor's fields
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        // A new log is filled in with the logged-in user's name and today's date.
        assertEquals("张三", ((InputView) field(activity, R.id.moodlog_belonger)).getText());
        assertEquals(Utils.getCurrentDate(), ((InputView) field(activity, R.id.moodlog_publishdate)).getText());

        ((InputView) field(activity, R.id.moodlog_address)).setText("长青社区");
        ((InputViewWithRecorder) field(activity, R.id.moodlog_content)).setText("调解了一起邻里纠纷");
        // In the editor this button saves; with no title it sets an error on the title field and
        // saves nothing.
        actionBar(activity, R.id.moodlog_searchId).performClick();
        assertEquals("请填写日志标题", ((InputView) field(activity, R.id.moodlog_title)).getEditText().getError().toString());

        ((InputView) field(activity, R.id.moodlog_title)).setText("纠纷调解");
        Devices.record(field(activity, R.id.moodlog_content), "voice");
        Devices.takePhoto(activity, field(activity, R.id.moodlog_attachment_view));
        actionBar(activity, R.id.moodlog_searchId).performClick();
        StandInRule.awaitPool();
        // The saved log is the newest, so it comes first in the list.
        awaitTitles(activity, "[纠纷调解, 入户走访]");

        JsonObject log = standIn.server().store().find("peopleLogs", "title", "纠纷调解");
        // Joins the stored fields into one string; the organization is the user's current grid,
        // 长青第一网格.
        assertEquals("张三|" + Utils.getCurrentDate() + "|长青社区|调解了一起邻里纠纷|true|长青第一网格",
                String.join("|", log.get("belonger").getAsString(), log.get("publishDate").getAsString(),
                        log.get("address").getAsString(), log.get("contents").getAsString(),
                        log.get("isAttachment").getAsString(),
                        log.getAsJsonObject("organization").get("orgName").getAsString()));
        // The photo is stored under peopleLogFiles and the recording under peopleLogContentFiles,
        // while peopleLogSummaryFiles stays empty.
        assertTrue(log.getAsJsonArray("peopleLogFiles").get(0).getAsJsonObject().get("fileName").getAsString().endsWith(".jpg"));
        assertTrue(log.getAsJsonArray("peopleLogContentFiles").get(0).getAsJsonObject().get("fileName").getAsString().endsWith(".3gpp"));
        assertEquals(0, log.getAsJsonArray("peopleLogSummaryFiles").size());

        // edited, it keeps its photo and recording
        tapRow(activity, 0, true);
        awaitEditor(activity, "纠纷调解");
        actionBar(activity, R.id.moodlog_searchId).performClick();
        StandInRule.awaitPool();
        awaitTitles(activity, "[纠纷调解, 入户走访]");
        // Saving without changes keeps isAttachment true and the one photo.
        assertEquals("true|1", log.get("isAttachment").getAsString() + "|" + log.getAsJsonArray("peopleLogFiles").size());
    }
    public static ListView list(MoodLogActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.moodlog_list)).getRefreshableView();
    }

    /** Taps row position of the list, or the row's button (编辑/点评) when button is true. */
    public static void tapRow(MoodLogActivity activity, int position, boolean button) {
        // Each call builds a fresh row view with no convertView, so a click reaches the listeners
        // set for that position.
        View row = adapter(activity).getView(position, null, list(activity));
        (button ? row.findViewById(R.id.moodlog_item_action) : row).performClick();
    }

    private static void awaitEditor(MoodLogActivity activity, String title) throws Exception {
        StandInRule.awaitPool();
        // Opening a log loads it first, so the test waits until the editor is shown with the
        // expected title.
        StandInRule.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof MoodLogEditFragment && ((InputView) field(activity, R.id.moodlog_title)).getText().equals(title));
    }

    @Test
    public void viewsALogWithoutCommentsThenEditsItAndDeletesItsPhotoAndRecording() throws Exception {
        MoodLogActivity activity = open(standIn, "zhangsan").get();
        File file = new File(activity.getCacheDir(), "walk.png");
        // Devices.photo() supplies the bytes of a picture written to walk.png.
        Files.write(file.toPath(), Devices.photo());
        File voice = new File(activity.getCacheDir(), "walk.3gpp");
        Files.write(voice.toPath(), "voice".getBytes("UTF-8"));
        Map<String, List<File>> files = new HashMap<String, List<File>>();
        files.put("attachFiles", Collections.singletonList(file));
        files.put("contentAttachFiles", Collections.singletonList(voice));
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Each form field is sent as "peopleLog." plus its name, and id 501 picks the log that the
        // update changes.
        for (String[] pair : new String[][]{{"id", "501"}, {"title", "入户走访"}, {"belonger", "张三"},
                {"publishDate", "2024-05-06"}, {"contents", "走访了三户老人"}}) {
            params.add(new BasicNameValuePair("peopleLog." + pair[0], pair[1]));
        }
        // Sends the update directly, with the photo as attachFiles and the recording as
        // contentAttachFiles, so log 501 has both before the screen shows it.
        new HttpSender(activity, HttpFactory.getInstance().getHttpClient(), activity.getString(R.string.action_moodlog_update),
                params, true, files, false, false, null, 0).access();
        awaitTitles(activity, "[入户走访]");

        tapRow(activity, 0, false);
        awaitEditor(activity, "入户走访");
        // Tapping the row itself, not its button, opens the log read-only: the title is disabled
        // and the save button is hidden.
        assertFalse(field(activity, R.id.moodlog_title).isEnabled());
        assertEquals(View.GONE, actionBar(activity, R.id.moodlog_searchId).getVisibility());
        ListView comments = (ListView) field(activity, R.id.moodlog_comment_listView);
        // With no comments, the comment list shows a single placeholder row.
        assertEquals("暂无点评", ((TextView) comments.getAdapter().getView(0, null, comments)).getText().toString());
        assertEquals(1, ((AdapterView<?>) field(activity, R.id.attachment_list)).getAdapter().getCount());
        // In read-only mode the add button leads back to the list.
        actionBar(activity, R.id.moodlog_addId).performClick();
        awaitTitles(activity, "[入户走访]");

        tapRow(activity, 0, true);
        awaitEditor(activity, "入户走访");
        AdapterView<?> strip = (AdapterView<?>) field(activity, R.id.attachment_list);
        // A long click turns on delete mode, and the row view built next has a working delete
        // button.
        strip.getOnItemLongClickListener().onItemLongClick(strip, null, 0, 0);
        strip.getAdapter().getView(0, null, strip).findViewById(R.id.attachment_item_delete).performClick();
        JsonObject log = standIn.server().store().find("peopleLogs", "id", "501");
        // The wait covers both the strip on screen and the stored record, because the delete is
        // also sent to the server.
        StandInRule.await(() -> strip.getAdapter().getCount() == 0 && log.getAsJsonArray("peopleLogFiles").size() == 0);
        ListView recordings = (ListView) field(activity, R.id.moodlog_content).findViewById(R.id.inputrecorder_list);
        // Lays out the recordings list so that getChildAt(0) returns a row.
        MsgScreens.layout(recordings);
        recordings.getChildAt(0).findViewById(R.id.audio_more_icon).performClick();
        // The recording's menu opens as a dialog, and recorder_remove deletes the recording.
        ShadowDialog.getLatestDialog().findViewById(R.id.recorder_remove).performClick();
        StandInRule.await(() -> recordings.getAdapter().getCount() == 0 && log.getAsJsonArray("peopleLogContentFiles").size() == 0);
        ((InputView) field(activity, R.id.moodlog_title)).setText("入户复访");
        actionBar(activity, R.id.moodlog_searchId).performClick();
        StandInRule.awaitPool();
        awaitTitles(activity, "[入户复访]");
        // Once the photo and recording are gone, isAttachment is false and the contents text is
        // kept.
        assertEquals("走访了三户老人|false", log.get("contents").getAsString() + "|" + log.get("isAttachment").getAsString());
    }

    @Test
    public void commentsOnASubordinatesLogAndOpensTheComment() throws Exception {
        // The controller is kept so the test can pause and resume the list activity while the
        // detail screen is shown.
        ActivityController<MoodLogActivity> controller = open(standIn, "lisi");
        MoodLogActivity activity = controller.get();
        Spinner spinner = (Spinner) actionBar(activity, R.id.moodlog_spinner);
        spinner.setSelection(2);
        awaitTitles(activity, "[街道例会, 入户走访]");
        // On a subordinate's log the row button (点评) starts MoodCommentActivity with the log's
        // title as an extra.
        tapRow(activity, 1, true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("入户走访", intent.getStringExtra("title"));
        MoodCommentActivity comment = Robolectric.buildActivity(MoodCommentActivity.class, intent).setup().get();
        // Sending an empty comment only shows a toast, and the comment screen stays open.
        comment.findViewById(R.id.moodcomment_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点评内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());
        ((EditText) comment.findViewById(R.id.moodcomment_edittext)).setText("继续保持");
        comment.findViewById(R.id.moodcomment_send).performClick();
        StandInRule.awaitPool();
        // A successful send finishes the comment screen and shows a toast.
        assertTrue(comment.isFinishing());
        assertEquals("点评成功", ShadowToast.getTextOfLatestToast());

        spinner.setSelection(1);
        // The new comment comes before the older one in "my comments".
        awaitTitles(activity, "[继续保持, 安排得很好。]");
        tapRow(activity, 0, false);
        // Pauses the list screen, as it would be while the detail screen covers it.
        controller.pause();
        MoodLogCommDetailActivity detail = Robolectric.buildActivity(MoodLogCommDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("入户走访", ((TextView) detail.findViewById(R.id.comm_detail_log_title)).getText().toString());
        assertEquals("继续保持", ((TextView) detail.findViewById(R.id.comm_detail_content)).getText().toString());

        controller.resume();
        spinner.setSelection(2);
        awaitTitles(activity, "[街道例会, 入户走访]");
        tapRow(activity, 1, false);
        awaitEditor(activity, "入户走访");
        ListView comments = (ListView) field(activity, R.id.moodlog_comment_listView);
        // The editor lists the comment as "commenter 在 date 点评: text".
        assertEquals("李四 在 " + Utils.getCurrentDate() + " 点评: 继续保持",
                ((TextView) comments.getAdapter().getView(0, null, comments)).getText().toString());
    }
}
