/*
 * These tests move issues between the Ld to-do, done and finish lists by logging users in and
 * running the static helpers accept, handle, pickHostUnit and submit, which IssueAddTest also
 * calls. Every handle starts from a row's 处理 button. accept answers the acceptance dialog, handle
 * opens the handle form and picks an operation, and submit types the opinion and presses the
 * action bar's moodlog_searchId button. Results are checked through the lists' subjects and
 * through the issueLogs and issueSteps tables in the server store. deal chains leaving, logging in
 * and one full handle.
 */
package com.aldelin.sgcp.android.activity;

import static com.aldelin.sgcp.android.activity.IssueScreens.choose;
import static com.aldelin.sgcp.android.activity.IssueScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Accepting (受理) and handling an issue from the to-do list: each step moves it between lists. */
@RunWith(RobolectricTestRunner.class)
public class IssueHandleTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /** Taps the row's "处理": accepts with the prefilled operator when the issue waits for it. */
    static void accept(Activity list, String subject) throws Exception {
        // One pool wait lets the acceptance dialog load; the second lets the acceptance request
        // finish before the caller reads the list.
        IssueScreens.row(list, subject).findViewById(R.id.issue_handler).performClick();
        StandInRule.awaitPool();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        StandInRule.awaitPool();
    }

    /** Taps the row's "处理" on an accepted issue and chooses the operation in the handle form. */
    static View handle(LdIssueActivity list, String subject, String operation) throws Exception {
        IssueScreens.row(list, subject).findViewById(R.id.issue_handler).performClick();
        StandInRule.awaitPool();
        // The form is found through the root view of its handle_type field.
        View form = list.findViewById(R.id.handle_type).getRootView();
        tap(form, R.id.handle_type);
        choose(operation);
        return form;
    }

    /** Picks the host unit in SelectHostUnitActivity, started by the handle form. */
    static void pickHostUnit(LdIssueActivity list, View form, String unit) throws Exception {
        tap(form, R.id.host_unit);
        // The request intent is kept so the picker's result can be matched to it later.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        SelectHostUnitActivity units = IssueScreens.start(SelectHostUnitActivity.class, request);
        StandInRule.awaitPool();
        ListView rows = (ListView) units.findViewById(R.id.issue_flow_list);
        // Every row whose name matches is clicked, so a unit listed twice would be clicked twice.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (unit.equals(IssueScreens.text(rows.getAdapter().getView(i, null, rows), R.id.host_unit_name))) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        // Picking a row finishes the picker, and its result intent is handed to the form with the
        // original request.
        assertTrue(units.isFinishing());
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(units).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void submit(LdIssueActivity list, View form, String opinion) throws Exception {
        ((InputViewWithRecorder) form.findViewById(R.id.iv_recorder)).setText(opinion);
        // Handles are submitted through the button with id moodlog_searchId, not moodlog_addId.
        list.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_searchId).performClick();
        StandInRule.awaitPool();
    }

    @Test
    public void anAcceptedIssueReportedToTheStreetLeavesTheToDoListWithItsFlow() throws Exception {
        standIn.login("zhangsan", "123456");
        LdIssueActivity list = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        accept(list, "小区围墙破损");
        assertEquals("受理成功!", IssueScreens.toast());

        View form = handle(list, "小区围墙破损", "上报");
        pickHostUnit(list, form, "大科街道");
        assertEquals("大科街道", ((InputView) form.findViewById(R.id.host_unit)).getContent());
        // copied to the community
        form.findViewById(R.id.cop_target).performClick();
        StandInRule.awaitPool();
        Dialog copy = ShadowDialog.getLatestDialog();
        ListView candidates = (ListView) copy.findViewById(R.id.unselected_listview);
        // The first candidate is picked; dismissing the dialog and idling let the form take in the
        // choice before submitting.
        candidates.getAdapter().getView(0, null, candidates).performClick();
        copy.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        submit(list, form, "需街道协调");

        // After the report the screen is back on the LdIssueFragment list.
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof com.aldelin.sgcp.android.fragment.LdIssueFragment);
        assertEquals("[]", IssueScreens.subjects(list).toString());
        // The fourth log of issue 2 is expected to be the one this report wrote.
        JsonObject log = standIn.server().store().where("issueLogs", l -> l.get("issueId").getAsString().equals("2")).get(3);
        // The description names both the target unit and the copied community.
        assertEquals("上报至大科街道，抄告长青社区", log.get("dealDescription").getAsString());
        assertEquals("需街道协调", log.get("content").getAsString());
        IssueScreens.leave(list);
        LdIssueActivity done = IssueScreens.start(LdIssueActivity.class, "issueType", "done");
        // The reported issue is now on the done list, after 商铺拖欠工资.
        assertEquals(Arrays.asList("商铺拖欠工资", "小区围墙破损"), IssueScreens.subjects(done));
    }

    @Test
    public void aHandleWithMoreThanEightMegabytesOfPhotosIsRefusedAndThePhotoKeepsItsName() throws Exception {
        standIn.login("zhangsan", "123456");
        LdIssueActivity todo = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        accept(todo, "小区围墙破损");
        View form = handle(todo, "小区围墙破损", "办理");
        java.io.File photo = IssueScreens.pickPhoto(todo.getSupportFragmentManager().findFragmentById(R.id.content_frame),
                "围墙 照片.jpg", new byte[9 * 1024 * 1024]);
        // The log count is taken first, so the check after the refusal can show that no log was
        // added.
        int logs = standIn.server().store().table("issueLogs").size();
        submit(todo, form, "已联系物业");
        assertEquals("附件总量不得超过8M", IssueScreens.toast());
        assertEquals(logs, standIn.server().store().table("issueLogs").size());
        // The refused photo remains on the device.
        assertTrue(photo.exists());
    }

    /** As user, submits the operation (with that audit radio, if any) on 小区围墙破损 in the to-do list. */
    private LdIssueActivity deal(Activity before, String user, String operation, int radio, String opinion)
            throws Exception {
        IssueScreens.leave(before);
        standIn.login(user, "123456");
        LdIssueActivity todo = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        View form = handle(todo, "小区围墙破损", operation);
        // A radio of 0 means no audit radio is clicked; any other value is a view id.
        if (radio != 0) {
            form.findViewById(radio).performClick();
        }
        submit(todo, form, opinion);
        return todo;
    }

    @Test
    public void aClosingBelowTheAssigningStreetIsAuditedThereAndRecheckedWhenNotPassed() throws Exception {
        standIn.login("zhangsan", "123456");
        LdIssueActivity todo = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        accept(todo, "小区围墙破损");
        // Closing sends the issue on for audit, so it leaves zhangsan's to-do list.
        todo = deal(todo, "zhangsan", "结案", 0, "已修复");
        assertEquals("[]", IssueScreens.subjects(todo).toString());
        // qianqi's failed audit returns the issue, leaving only 商铺拖欠工资 on qianqi's list.
        todo = deal(todo, "qianqi", "结案审核", R.id.issue_noGetPast, "缺少照片");
        assertEquals("[商铺拖欠工资]", IssueScreens.subjects(todo).toString());
        // zhangsan rechecks, and then qianqi's second audit passes.
        todo = deal(todo, "zhangsan", "结案复核", 0, "已补照片");
        todo = deal(todo, "qianqi", "结案审核", R.id.issue_getPast, "同意结案");
        assertEquals("[商铺拖欠工资]", IssueScreens.subjects(todo).toString());
        IssueScreens.leave(todo);
        // the flow of the completed issue, from the classic screens (the Ld issue shows no flow button)
        IssueActivity finish = IssueScreens.start(IssueActivity.class, "issueType", "finish");
        IssueScreens.list(finish).performItemClick(IssueScreens.row(finish, "小区围墙破损"), 0, 0);
        StandInRule.awaitPool();
        finish.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_processId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView flow = (ListView) finish.findViewById(R.id.issue_flow_list);
        // The flow lists the newest step first, so the steps read here are in reverse order of the
        // deals; endsWith skips the name and time at the start of each title.
        String[] steps = {"结案审核通过", "结案复核", "结案审核不通过", "结案"};
        for (int i = 0; i < steps.length; i++) {
            assertTrue(IssueScreens.text(flow.getAdapter().getView(i, null, flow), R.id.title).endsWith(steps[i]));
        }
    }

    /**
     * The list is left after its subjects are read, so the next call starts a fresh activity.
     */
    private static java.util.List<String> list(String issueType) throws Exception {
        LdIssueActivity activity = IssueScreens.start(LdIssueActivity.class, "issueType", issueType);
        java.util.List<String> subjects = IssueScreens.subjects(activity);
        IssueScreens.leave(activity);
        return subjects;
    }

    @Test
    public void eachDealCodeKeepsOrMovesTheIssueBetweenTheLists() throws Exception {
        standIn.login("zhangsan", "123456");
        LdIssueActivity todo = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        accept(todo, "小区围墙破损");
        assertEquals("[小区围墙破损]", IssueScreens.subjects(todo).toString());
        // 办理 records progress, the issue stays
        submit(todo, handle(todo, "小区围墙破损", "办理"), "已联系物业");
        assertEquals("[小区围墙破损]", IssueScreens.subjects(todo).toString());
        // the issue opened next stays open (the handle's finish flag is for the issue screen)
        ListView rows = IssueScreens.list(todo);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        StandInRule.awaitPool();
        assertTrue(todo.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof com.aldelin.sgcp.android.fragment.LdIssueEditFragment);
        // Back leaves the opened issue and returns to the list for the next handle.
        todo.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // 回退 sends it back to the street that assigned it
        submit(todo, handle(todo, "小区围墙破损", "回退"), "不属本网格");
        assertEquals("[]", IssueScreens.subjects(todo).toString());
        IssueScreens.leave(todo);

        // a worker of the street (not a leader: leaders get the statistics instead of the lists)
        standIn.login("qianqi", "123456");
        todo = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        // The issue sent back now shows on qianqi's to-do list, after the issue already there.
        assertEquals("[商铺拖欠工资, 小区围墙破损]", IssueScreens.subjects(todo).toString());
        accept(todo, "小区围墙破损");
        submit(todo, handle(todo, "小区围墙破损", "结案"), "已修复");
        assertEquals("[商铺拖欠工资]", IssueScreens.subjects(todo).toString());
        // 交办 to a community with a deadline
        accept(todo, "商铺拖欠工资");
        View form = handle(todo, "商铺拖欠工资", "交办");
        pickHostUnit(todo, form, "长青社区");
        tap(form, R.id.end_time);
        com.aldelin.sgcp.Devices.pickDate("2030-01-31");
        submit(todo, form, "请社区调解");
        assertEquals("[]", IssueScreens.subjects(todo).toString());
        IssueScreens.leave(todo);
        // qianqi's done list holds the assigned issue and the finish list holds the one qianqi
        // closed.
        assertEquals("[商铺拖欠工资]", list("done").toString());
        assertEquals("[小区围墙破损]", list("finish").toString());
        standIn.login("zhangsan", "123456");
        // zhangsan's finish list also includes the issue that qianqi closed.
        assertEquals("[小区围墙破损, 楼道堆放杂物]", list("finish").toString());
        // Issue 3's current step is looked up through its stepId; it holds the community's org id
        // 111 and the picked deadline.
        JsonObject step = standIn.server().store().find("issueSteps", "id",
                standIn.server().store().find("issues", "id", "3").get("stepId").getAsString());
        assertEquals("111", step.get("orgId").getAsString());
        assertEquals("2030-01-31", step.get("deadline").getAsString());
    }
}
