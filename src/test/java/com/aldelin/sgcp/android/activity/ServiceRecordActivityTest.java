/*
 * Drives ServiceRecordActivity under Robolectric. It covers the per-level record lists, the search
 * dialog, the add, edit and view form hosted in content_frame, deletion, and copying a record into
 * a mood log. Rows are read through the adapter as ServiceRecord objects named by their served
 * objects. Stored results are checked in the "serviceRecords" and "peopleLogs" tables of the
 * rule's server store. The form, tapRow and pickMembers helpers wait for the fragment, for
 * background work, or for the main looper wherever the screen reacts after the tap.
 */
package com.aldelin.sgcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldelin.sgcp.Devices;
import com.aldelin.sgcp.R;
import androidx.appcompat.app.ActionBar;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.fragment.ServiceRecordEditFragment;
import com.aldelin.sgcp.bean.ServiceRecord;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Service records (服务记录), started as the module grid starts ServiceRecordActivity. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRecordActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private static ListView list(ServiceRecordActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.service_record_list)).getRefreshableView();
    }

    /** The served objects (each row's title) of the records the list shows. */
    private static List<String> records(ServiceRecordActivity activity) throws Exception {
        // Row titles are the served objects, e.g. "[周海, 陈梅, 刘强]" for wangwu's widest level.
        return IssueScreens.rows(list(activity), ServiceRecord.class, ServiceRecord::getServiceObjects);
    }

    @Test
    public void listsTheRecordsOfEachLevelAndSearchesByServedObject() throws Exception {
        standIn.login("wangwu", "123456");
        ServiceRecordActivity activity = ServiceScreens.openModule(ServiceRecordActivity.class);
        // Navigation items 0, 1 and 2 each list a different set; item 2 holds the records of the
        // two narrower items plus 刘强.
        assertEquals("[周海]", records(activity).toString());
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        assertEquals("[陈梅]", records(activity).toString());
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        assertEquals("[周海, 陈梅, 刘强]", records(activity).toString());

        shadowOf(activity).clickMenuItem(R.id.service_record_menu_search);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The scope is widened to 全部 before filtering, and the name "刘" matches 刘强 by part of the
        // name.
        IssueScreens.tap(dialog, R.id.record_scope);
        IssueScreens.choose("全部");
        IssueScreens.fill(dialog, R.id.record_name, "刘");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("[刘强]", records(activity).toString());
    }

    /**
     * Waits until content_frame holds a ServiceRecordEditFragment, so the returned view is the
     * form, whether it was opened for adding, editing or viewing.
     */
    private static View form(ServiceRecordActivity activity) {
        StandInRule.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof ServiceRecordEditFragment);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Taps the row's view (its body when id is 0) of the record serving that object. */
    private static void tapRow(ServiceRecordActivity activity, String object, int id) throws Exception {
        ListView list = list(activity);
        // Builds the row fresh through the adapter at the index of the matching object, so the
        // object must be listed. id 0 taps the whole row, which opens the view form; any other id
        // taps that button inside the row.
        View row = list.getAdapter().getView(records(activity).indexOf(object), null, list);
        (id == 0 ? row : row.findViewById(id)).performClick();
        // The pool wait lets whatever the tap started in the background finish.
        StandInRule.awaitPool();
    }

    /** Taps the members in the team dialog's list by position, then closes the dialog. */
    private static void pickMembers(View form, int... positions) throws Exception {
        IssueScreens.tap(form, R.id.service_record_members);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView members = (ListView) dialog.findViewById(R.id.service_members);
        // An empty member list is first filled by the dialog's search button, which loads it in
        // the background.
        if (members.getCount() == 0) {
            dialog.findViewById(R.id.search).performClick();
            StandInRule.awaitPool();
        }
        for (int position : positions) {
            // Each click toggles a member, so a position clicked twice ends as it started.
            members.performItemClick(null, position, position);
        }
        // Dismissing commits the choice, and the looper idle lets the dismiss handling write the
        // members field.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsARecordWithItsTeamObjectRecordingAndPhotoThenViewsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        standIn.login("zhangsan", "123456");
        ServiceRecordActivity activity = ServiceScreens.openModule(ServiceRecordActivity.class);
        assertEquals("[刘强]", records(activity).toString());
        // zhangsan sees only 刘强 before adding.
        shadowOf(activity).clickMenuItem(R.id.service_record_menu_add);
        View form = form(activity);
        IssueScreens.tap(form, R.id.service_record_time);
        Devices.pickDate("2024-06-01");
        IssueScreens.fill(form, R.id.service_record_position, "长青小区5栋");
        // 孙丽 serves in another team: refused
        pickMembers(form, 0, 1, 2);
        // Position 2 is 孙丽 of another team, so the pick is refused with a toast and the field
        // keeps 张三 and 赵敏, who share team 91.
        assertEquals("只能选择同一服务队伍的成员", IssueScreens.toast());
        assertEquals("张三,赵敏", ((InputView) form.findViewById(R.id.service_record_members)).getText());
        IssueScreens.tap(form, R.id.service_record_objects);
        StandInRule.awaitPool();
        ListView objects = ((PullToRefreshListView) ShadowDialog.getLatestDialog().findViewById(R.id.objects_list))
                .getRefreshableView();
        // The objects dialog loads its list in the background and is used once its 2 rows are
        // there; row 0, 陈梅, is ticked.
        StandInRule.await(() -> objects.getAdapter().getCount() == 2);
        objects.getAdapter().getView(0, null, objects).findViewById(R.id.item_checkbox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        InputViewWithRecorder content = (InputViewWithRecorder) form.findViewById(R.id.service_record);
        content.setText("送去慰问品");
        Devices.record(content, "voice");
        Devices.takePhoto(activity, form.findViewById(R.id.service_attachment_view));
        // The submit menu item sends the form, and the new record for 陈梅 then appears in the list.
        shadowOf(activity).clickMenuItem(R.id.issue_menu_sumbie);
        StandInRule.awaitPool();
        assertEquals("[陈梅, 刘强]", records(activity).toString());

        JsonObject record = standIn.server().store().find("serviceRecords", "occurPlace", "长青小区5栋");
        // The stored record carries teamId 91, the team of the chosen members, and orgId 1111,
        // beside its date and content.
        assertEquals("2024-06-01|91|送去慰问品|1111", String.join("|", record.get("occurDate").getAsString(),
                record.get("teamId").getAsString(), record.get("serviceContent").getAsString(),
                record.get("orgId").getAsString()));
        // Each member is stored with its id, name and team.
        assertEquals("[{\"memberId\":\"901\",\"memberName\":\"张三\",\"teamId\":\"91\"},"
                + "{\"memberId\":\"902\",\"memberName\":\"赵敏\",\"teamId\":\"91\"}]", record.get("members").toString());
        assertEquals("kp2-陈梅-流动人口", record.getAsJsonArray("objects").get(0).getAsJsonObject().get("objectId").getAsString()
                + "-" + record.getAsJsonArray("objects").get(0).getAsJsonObject().get("objectName").getAsString()
                + "-" + record.getAsJsonArray("objects").get(0).getAsJsonObject().get("objectType").getAsString());
        // There are two attachments: the recording and the photo.
        assertEquals(2, record.getAsJsonArray("serviceRecordAttachments").size());

        // Tapping the row body opens the record read-only: title "查看服务记录", disabled fields, the
        // recording under the content and the photo in the attachment list.
        tapRow(activity, "陈梅", 0);
        form = form(activity);
        assertEquals("查看服务记录", activity.getSupportActionBar().getTitle().toString());
        assertFalse(form.findViewById(R.id.service_record_position).isEnabled());
        assertEquals("张三,赵敏", ((InputView) form.findViewById(R.id.service_record_members)).getText());
        assertEquals("送去慰问品", ((InputViewWithRecorder) form.findViewById(R.id.service_record)).getText());
        assertEquals(1, ((InputViewWithRecorder) form.findViewById(R.id.service_record)).getRecorders().size());
        assertEquals(1, ((AdapterView<?>) form.findViewById(R.id.attachment_list)).getAdapter().getCount());
    }

    @Test
    public void editsARecordKeepingItsTeamAndDeletesAnother() throws Exception {
        standIn.login("wangwu", "123456");
        ServiceRecordActivity activity = ServiceScreens.openModule(ServiceRecordActivity.class);
        // Item 2 is the level that lists 刘强, whose record is 801.
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        assertEquals("[周海, 陈梅, 刘强]", records(activity).toString());
        tapRow(activity, "刘强", R.id.service_record_edit);
        View form = form(activity);
        assertEquals("修改服务记录", activity.getSupportActionBar().getTitle().toString());
        // the record's two members come selected: one taken off and put back again
        pickMembers(form, 0, 0);
        // The record's two members come preselected, so toggling position 0 twice leaves both and
        // the team stays 91.
        assertEquals("张三,赵敏", ((InputView) form.findViewById(R.id.service_record_members)).getText());
        IssueScreens.fill(form, R.id.service_record_position, "长青小区3栋2单元");
        // The edit menu item saves; the list keeps its three rows, and record 801 has the new
        // place with its date, team and two members unchanged.
        shadowOf(activity).clickMenuItem(R.id.issue_menu_edit);
        StandInRule.awaitPool();
        assertEquals("[周海, 陈梅, 刘强]", records(activity).toString());
        JsonObject record = standIn.server().store().find("serviceRecords", "id", "801");
        assertEquals("长青小区3栋2单元|2024-05-08|91|2", String.join("|", record.get("occurPlace").getAsString(),
                record.get("occurDate").getAsString(), record.get("teamId").getAsString(),
                String.valueOf(record.getAsJsonArray("members").size())));

        // The delete button asks for confirmation; after the positive button, 陈梅's record 802
        // leaves both the list and the store.
        tapRow(activity, "陈梅", R.id.service_record_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInRule.awaitPool();
        assertEquals("[周海, 刘强]", records(activity).toString());
        assertNull(standIn.server().store().find("serviceRecords", "id", "802"));
    }

    @Test
    public void copiesARecordIntoAMoodLogWithAPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        standIn.login("zhangsan", "123456");
        ServiceRecordActivity activity = ServiceScreens.openModule(ServiceRecordActivity.class);
        // The add-log button on 刘强's row opens a mood-log editor prefilled from record 801:
        // members as belonger, date, place and content.
        tapRow(activity, "刘强", R.id.service_record_add_log);
        // The editor's fields are reached through the root of its attachment view.
        View log = activity.findViewById(R.id.moodlog_attachment_view).getRootView();
        assertEquals("张三,赵敏|2024-05-08|长青小区3栋|上门走访，了解生活困难", String.join("|",
                ((InputView) log.findViewById(R.id.moodlog_belonger)).getText(),
                ((InputView) log.findViewById(R.id.moodlog_publishdate)).getText(),
                ((InputView) log.findViewById(R.id.moodlog_address)).getText(),
                ((InputViewWithRecorder) log.findViewById(R.id.moodlog_content)).getText()));
        IssueScreens.fill(log, R.id.moodlog_title, "走访刘强");
        Devices.takePhoto(activity, log.findViewById(R.id.moodlog_attachment_view));
        // Sending from the editor's action bar stores the log and returns to the list.
        MsgScreens.actionBar(activity, R.id.moodlog_searchId).performClick();
        StandInRule.awaitPool();
        // With DISPLAY_SHOW_CUSTOM cleared, the editor's custom action-bar view is no longer shown
        // once the list is back.
        assertEquals("[刘强]", records(activity).toString());
        // the editor's own action-bar buttons are gone with it
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);

        JsonObject stored = standIn.server().store().find("peopleLogs", "title", "走访刘强");
        // The stored log links to record 801, is marked as having attachments, keeps the belonger,
        // and carries the organization's name.
        assertEquals("801|true|张三,赵敏|长青第一网格", String.join("|", stored.get("serviceRecordId").getAsString(),
                stored.get("isAttachment").getAsString(), stored.get("belonger").getAsString(),
                stored.getAsJsonObject("organization").get("orgName").getAsString()));
        // The photo is stored as the log's first file, with a name ending in .jpg.
        assertTrue(stored.getAsJsonArray("peopleLogFiles").get(0).getAsJsonObject().get("fileName").getAsString().endsWith(".jpg"));
    }
}
