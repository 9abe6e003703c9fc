/*
 * These tests fill and submit the two add forms and check what reaches the server store held by
 * the StandInRule. The Ld form is opened from the home tab's 事件上报 by openForm and openFilledForm.
 * The classic form is opened from IssueActivity's action bar by openClassicForm and filled by
 * fillClassicForm. Pickers are answered with IssueScreens.tap and choose, with
 * StandInRule.awaitPool in between whenever the choices load in the background. The fields
 * activity and form are set by openForm and read by submit, so submit only works after openForm.
 */
package com.aldelin.sgcp.android.activity;

import static com.aldelin.sgcp.android.activity.IssueScreens.choose;
import static com.aldelin.sgcp.android.activity.IssueScreens.fill;
import static com.aldelin.sgcp.android.activity.IssueScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.aldelin.sgcp.Devices;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Adding an issue from the Ld home page's "事件上报". */
@RunWith(RobolectricTestRunner.class)
public class IssueAddTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Both fields stay null until openForm runs, and submit and the Ld tests read them.
     */
    private LdIssueActivity activity;
    private View form;

    @After
    public void endPush() throws InterruptedException {
        StartScreens.logout();
    }

    private void openForm() {
        StartScreens.grantLocation();
        activity = StartScreens.open(StartScreens.mainFrame("zhangsan"), R.id.rb_tab_home, "事件上报",
                LdIssueActivity.class);
        // The form is the root view of the name field, so any field on that screen can be looked
        // up from it.
        form = activity.findViewById(R.id.issue_name).getRootView();
    }

    /** Opens the form and fills it as the issue 路灯损坏, of type 疫情防控 and small type 隔离管控. */
    private void openFilledForm() throws Exception {
        openForm();
        IssueScreens.fillForm(activity, form, "路灯损坏", "疫情防控");
        tap(form, R.id.issue_smallType);
        // The small types load in the background, so the pool must settle before choose can find
        // 隔离管控.
        StandInRule.awaitPool();
        choose("隔离管控");
    }

    @Test
    public void anIssueAddedWithTypeTheMapPointAndAPhotoShowsInTheToDoList() throws Exception {
        openFilledForm();
        // the map screen returns the tapped point with the place as typed
        tap(form, R.id.issue_position);
        // The same request intent is passed to receiveResult below, so the form matches the map's
        // answer to the request it made.
        Intent map = shadowOf(activity).getNextStartedActivityForResult().intent;
        MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        // The point is tapped at latitude 27.73 and longitude 111.99, and the stored issue's lat
        // is later checked against 27.73.
        MapScreens.click(mapActivity, 27.73, 111.99);
        mapActivity.findViewById(R.id.tv_confirm).performClick();
        // The map's result intent is delivered to the form as RESULT_OK, as if the map screen had
        // finished.
        shadowOf(activity).receiveResult(map, Activity.RESULT_OK, shadowOf(mapActivity).getResultIntent());
        // a recording: the microphone is a device
        InputViewWithRecorder content = (InputViewWithRecorder) form.findViewById(R.id.issue_content);
        Devices.record(content, "录音");
        // The name of the first recorder's file is later expected among the attachments.
        File recording = content.getRecorders().get(0).sampleFile();
        // a photo picked in the album
        IssueScreens.pickPhoto(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame),
                "lamp.jpg", new byte[]{1, 2, 3});

        // The submit is followed by the success toast, the form finishing, and the issue appearing
        // in the store.
        submit();
        assertEquals("提交成功！", IssueScreens.toast());
        assertTrue(activity.isFinishing());
        List<JsonObject> added = standIn.server().store().where("issues",
                i -> i.get("subject").getAsString().equals("路灯损坏"));
        JsonObject issue = added.get(0);
        // The latitude is compared with a tolerance of 1e-9.
        assertEquals(27.73, issue.get("lat").getAsDouble(), 1e-9);
        assertEquals("隔离管控", issue.getAsJsonArray("issueTypes").get(0).getAsJsonObject().get("issueTypeName").getAsString());
        List<String> files = new ArrayList<String>();
        for (com.google.gson.JsonElement file : issue.getAsJsonArray("issueAttachFiles")) {
            files.add(file.getAsJsonObject().get("fileName").getAsString());
        }
        // Exactly two attachments are expected: the picked photo and the recording.
        assertEquals(2, files.size());
        assertTrue(files.contains("lamp.jpg") && files.contains(recording.getName()));
        IssueScreens.leave(activity);
        // The to-do list is started as a new LdIssueActivity only after the form has been left.
        LdIssueActivity list = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        assertTrue(IssueScreens.subjects(list).contains("路灯损坏"));
        // added without mediation (an empty handleTime), it opens and is handled again
        IssueHandleTest.submit(list, IssueHandleTest.handle(list, "路灯损坏", "办理"), "已报修");
        // Among this issue's logs, the one at index 1 is expected to be the 办理 handle.
        assertEquals("办理", standIn.server().store().where("issueLogs", l -> l.get("issueId").equals(issue.get("id")))
                .get(1).get("dealDescription").getAsString());
    }

    @Test
    public void aPhotoWhoseNameHasASpaceIsSentUnderThatNameAndKeepsItOnTheDevice() throws Exception {
        openFilledForm();
        File photo = IssueScreens.pickPhoto(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame),
                "lamp post.jpg", new byte[]{1, 2, 3});
        submit();
        JsonObject issue = standIn.server().store().where("issues", i -> i.get("subject").getAsString().equals("路灯损坏")).get(0);
        // The attachment keeps its name exactly as picked, space included.
        assertEquals("lamp post.jpg", issue.getAsJsonArray("issueAttachFiles").get(0).getAsJsonObject().get("fileName").getAsString());
        // StandInRule.await keeps checking until the picked file exists on the device.
        StandInRule.await(photo::exists);
    }

    /**
     * Taps the action bar's add button and waits for the background pool, so the store and the
     * toast can be read right after.
     */
    private void submit() throws Exception {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        StandInRule.awaitPool();
    }

    @Test
    public void theFormRefusesASpecialCharacterAMissingTypeAndAMissingRequiredField() throws Exception {
        openForm();
        // The organisation is picked through a drawer, which must be closed before the form can be
        // used again.
        tap(form, R.id.issue_org);
        IssueScreens.closeDrawer(activity);
        // The '#' makes the name check fail, and that check comes before the type check.
        fill(form, R.id.issue_name, "路灯#损坏");
        submit();
        assertEquals("事件名称不能包含特殊字符!", IssueScreens.toast());

        fill(form, R.id.issue_name, "路灯损坏");
        submit();
        // Once the name is valid, the missing type is the next thing the form reports.
        assertEquals("请选择事件类型!", IssueScreens.toast());

        tap(form, R.id.input_issueType);
        StandInRule.awaitPool();
        choose("邻里纠纷");
        submit();
        // the place, the date and the nature are missing: the form offers a draft instead
        assertEquals("事件信息填写不完整,是否保存到草稿？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The table still holds three issues, so none of the refused submits reached the server.
        assertEquals(3, standIn.server().store().table("issues").size());
    }

    @Test
    public void aMediatedIssueIsStoredWithItsParty() throws Exception {
        openForm();
        IssueScreens.fillForm(activity, form, "邻里漏水纠纷", "邻里纠纷");
        fillMediation(form);
        // the party, with a checked ID card number
        form.findViewById(R.id.add_people).performClick();
        View party = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        fill(party, R.id.name, "王大妈");
        tap(party, R.id.papers_type);
        StandInRule.awaitPool();
        choose("居民身份证");
        // This number fails the ID card check; the corrected number filled below passes it.
        fill(party, R.id.papers_number, "431302199001011234");
        fill(party, R.id.contacts, "13900000002");
        fill(party, R.id.address, "长青小区5栋");
        party.findViewById(R.id.ok).performClick();
        // The refused party dialog stays open, so the same dialog gets the corrected number.
        assertEquals("请输入正确的身份证号码", IssueScreens.toast());
        fill(party, R.id.papers_number, "431302198503021230");
        party.findViewById(R.id.ok).performClick();
        submit();
        assertEquals("提交成功！", IssueScreens.toast());
        JsonObject issue = standIn.server().store().where("issues",
                i -> i.get("subject").getAsString().equals("邻里漏水纠纷")).get(0);
        assertTrue(issue.get("mediate").getAsBoolean());
        assertEquals("调解", issue.getAsJsonObject("resolvingWay").get("name").getAsString());
        // The mobile typed in fillMediation is stored as handleOwnerMobile.
        assertEquals("13900000001", issue.get("handleOwnerMobile").getAsString());
        JsonObject stored = issue.getAsJsonArray("mainPartieList").get(0).getAsJsonObject();
        assertEquals("王大妈", stored.get("partyName").getAsString());
        // The key is read as certifivateType, exactly as the server stores it.
        assertEquals("居民身份证", stored.getAsJsonObject("certifivateType").get("name").getAsString());
    }

    /** Turns mediation on and fills its fields: department, mediator, outcome, deadline, way, mobile. */
    private static void fillMediation(View form) throws Exception {
        form.findViewById(R.id.is_mediate).performClick();
        fill(form, R.id.mediate_department, "长青社区调委会");
        fill(form, R.id.mediate_person, "李调解");
        fill(form, R.id.mediate_description, "双方达成协议");
        tap(form, R.id.mediate_time);
        // Devices.pickDate answers the date picker that the tap opened.
        Devices.pickDate("2030-01-31");
        tap(form, R.id.mediation_way);
        StandInRule.awaitPool();
        choose("调解");
        tap(form, R.id.mediation_success);
        choose("是");
        // 手机 is chosen as the contact kind before mobile1 is filled.
        tap(form, R.id.mediator_phone);
        choose("手机");
        ((android.widget.EditText) form.findViewById(R.id.mobile1)).setText("13900000001");
    }

    @Test
    public void theClassicFormAddsADisputeWithItsSmallType() throws Exception {
        IssueActivity list = openClassicForm();
        View form = list.findViewById(R.id.issue_name).getRootView();
        fillClassicForm(list, form);
        // the type dialog: a dispute big type (the classic form offers only those), then small types
        View types = openTypeDialog(form);
        // 邻里纠纷 offers two small types, and row 0 is the one ticked.
        assertEquals(2, tickSmallType(types, "邻里纠纷", 0));
        types.findViewById(R.id.dialog_positive).performClick();
        // The field shows the big type and the small type joined by a hyphen.
        assertEquals("邻里纠纷-噪音扰民", IssueScreens.text(form, R.id.tv_type_content));
        list.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        StandInRule.awaitPool();
        JsonObject issue = standIn.server().store().where("issues",
                i -> i.get("subject").getAsString().equals("楼上漏水")).get(0);
        assertEquals("噪音扰民", issue.getAsJsonArray("issueTypes").get(0).getAsJsonObject().get("issueTypeName").getAsString());
        // After the add, the new issue is listed ahead of the one already there.
        assertEquals("[楼上漏水, 小区围墙破损]", IssueScreens.subjects(list).toString());
    }

    @Test
    public void theClassicFormTakesASmallTypeAfterTheBigTypeIsChanged() throws Exception {
        IssueActivity list = openClassicForm();
        View form = list.findViewById(R.id.issue_name).getRootView();
        View types = openTypeDialog(form);
        // the second of two small types first, then a big type with only one
        String[][] picks = {{"邻里纠纷", "1"}, {"人格权纠纷", "0"}};
        for (String[] pick : picks) {
            tickSmallType(types, pick[0], Integer.parseInt(pick[1]));
        }
        types.findViewById(R.id.dialog_positive).performClick();
        assertEquals("人格权纠纷-名誉纠纷", IssueScreens.text(form, R.id.tv_type_content));
    }

    @Test
    public void theClassicFormAsksForASmallTypeWhenNoneIsTickedAfterTheBigTypeIsChanged() throws Exception {
        IssueActivity list = openClassicForm();
        View form = list.findViewById(R.id.issue_name).getRootView();
        View types = openTypeDialog(form);
        tickSmallType(types, "邻里纠纷", 0);
        // The big type is changed again without ticking a row, so confirming the small-type dialog
        // is refused with a toast.
        tap(types, R.id.issue_bigType);
        choose("人格权纠纷");
        tap(types, R.id.issue_smallType);
        StandInRule.awaitPool();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("请选择小类！", IssueScreens.toast());
    }

    @Test
    public void theClassicFormRefusesAMediatedIssueWithoutAParty() throws Exception {
        IssueActivity list = openClassicForm();
        View form = list.findViewById(R.id.issue_name).getRootView();
        fillClassicForm(list, form);
        View types = openTypeDialog(form);
        tickSmallType(types, "邻里纠纷", 0);
        types.findViewById(R.id.dialog_positive).performClick();
        fillMediation(form);
        list.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        StandInRule.awaitPool();
        assertEquals("请填写主要当事人！", IssueScreens.toast());
        // No issue with this subject exists, so a mediated issue without a party never reaches the
        // server.
        assertEquals(0, standIn.server().store().where("issues",
                i -> i.get("subject").getAsString().equals("楼上漏水")).size());
    }

    /** Logs in and opens the classic list's add form. */
    private IssueActivity openClassicForm() throws Exception {
        // The user is logged in directly, without going through the main frame.
        standIn.login("zhangsan", "123456");
        IssueActivity list = IssueScreens.start(IssueActivity.class, "issueType", "todo");
        // The list's subjects are read, and the value thrown away, before the add button is
        // pressed.
        IssueScreens.subjects(list);
        list.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        // The form is shown by work queued on the main looper, so idle must run before callers
        // look up its fields.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Fills the classic form's place, date, text, grid and nature for the issue 楼上漏水. */
    private static void fillClassicForm(IssueActivity list, View form) throws Exception {
        fill(form, R.id.issue_name, "楼上漏水");
        fill(form, R.id.issue_position, "长青小区2栋");
        tap(form, R.id.issue_time);
        Devices.pickDate("2024-07-03");
        ((InputViewWithRecorder) form.findViewById(R.id.issue_content)).setText("楼上漏水殃及楼下");
        tap(form, R.id.issue_org);
        // The drawer opened by the organisation field is closed before the next field is tapped.
        IssueScreens.closeDrawer(list);
        tap(form, R.id.issue_scale);
        StandInRule.awaitPool();
        choose("一般");
    }

    /** In the type dialog, picks the big type, ticks one row of its small types and confirms; gives the row count. */
    /** Taps the form's type field and returns the type dialog's view once its lists are loaded. */
    private static View openTypeDialog(View form) throws Exception {
        // The type lists load in the background, so the dialog's view is returned only after the
        // pool has settled.
        form.findViewById(R.id.issue_type_select).performClick();
        StandInRule.awaitPool();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * The small-type field is tapped only after the big type is chosen, so the list it opens
     * belongs to that big type.
     */
    private static int tickSmallType(View types, String bigType, int row) throws Exception {
        tap(types, R.id.issue_bigType);
        choose(bigType);
        tap(types, R.id.issue_smallType);
        StandInRule.awaitPool();
        // The newest dialog is the small-type list, which sits above the type dialog.
        android.app.Dialog small = ShadowDialog.getLatestDialog();
        android.widget.ListView smallTypes = (android.widget.ListView) small.findViewById(R.id.small_type_list);
        // The row is ticked by clicking the checkbox in a freshly built view of that row.
        smallTypes.getAdapter().getView(row, null, smallTypes).findViewById(R.id.checkBox).performClick();
        small.findViewById(R.id.dialog_positive).performClick();
        // The count is read from the same adapter after confirming, and it is the number of small
        // types for the chosen big type.
        return smallTypes.getAdapter().getCount();
    }
}
