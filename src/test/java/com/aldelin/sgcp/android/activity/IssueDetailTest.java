/*
 * With zhangsan logged in, these tests open issues from the IssueActivity and LdIssueActivity
 * lists. They track which fragment content_frame holds as rows, action-bar buttons, the draft menu
 * item and back presses switch screens. They cover the issue view and its flow, an edit saved to
 * the server store, and an incomplete Ld issue kept as a local draft in DatabaseOperate and later
 * submitted. They also cover the map request for an issue that has no point; shown and bar are the
 * lookups every test shares.
 */
package com.aldelin.sgcp.android.activity;

import static com.aldelin.sgcp.android.activity.IssueScreens.choose;
import static com.aldelin.sgcp.android.activity.IssueScreens.fill;
import static com.aldelin.sgcp.android.activity.IssueScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.fragment.IssueEditFragment;
import com.aldelin.sgcp.android.fragment.IssueFlowFragment;
import com.aldelin.sgcp.android.fragment.LdIssueEditFragment;
import com.aldelin.sgcp.android.fragment.MyIssueDraftFragment;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.widget.InputView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Opening an issue with its flow, editing it, and the local drafts. */
@RunWith(RobolectricTestRunner.class)
public class IssueDetailTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private static Object shown(androidx.fragment.app.FragmentActivity activity) {
        // The fragment is returned as Object, since callers only test it with instanceof.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static View bar(androidx.appcompat.app.AppCompatActivity activity, int id) {
        // Finds a button in the action bar's custom view by its id, such as the add, process or
        // title view.
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    @Test
    public void anOpenedIssueShowsItsDataAndItsFlow() throws Exception {
        standIn.login("zhangsan", "123456");
        IssueActivity activity = IssueScreens.start(IssueActivity.class, "issueType", "todo");
        ListView list = IssueScreens.list(activity);
        IssueScreens.subjects(activity);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StandInRule.awaitPool();
        View form = activity.findViewById(R.id.issue_name).getRootView();
        // Tapping the first row opens the issue's data in IssueEditFragment.
        assertTrue(shown(activity) instanceof IssueEditFragment);
        assertEquals("小区围墙破损", ((InputView) form.findViewById(R.id.issue_name)).getContent());
        assertEquals("SJ202406100002", ((InputView) form.findViewById(R.id.issue_serialNum)).getContent());

        // The process button swaps in IssueFlowFragment, and idle lets that fragment change
        // finish.
        bar(activity, R.id.moodlog_processId).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof IssueFlowFragment);
        ListView flow = (ListView) activity.findViewById(R.id.issue_flow_list);
        // Row 0 is the step at 09:00 and row 1 the creation at 08:40, so the flow lists the newest
        // step first.
        assertEquals("王五 于2024-06-10 09:00交办至长青第一网格",
                IssueScreens.text(flow.getAdapter().getView(0, null, flow), R.id.title));
        assertEquals("留言 ：请核实并处理", IssueScreens.text(flow.getAdapter().getView(0, null, flow), R.id.message));
        assertEquals("王五 于2024-06-10 08:40新增", IssueScreens.text(flow.getAdapter().getView(1, null, flow), R.id.title));

        // back goes to the issue, then to the list
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One back press returns from the flow to the issue rather than to the list.
        assertTrue(shown(activity) instanceof IssueEditFragment);
    }

    @Test
    public void anEditedIssueIsSavedAndListedWithItsNewSubject() throws Exception {
        standIn.login("zhangsan", "123456");
        IssueActivity activity = IssueScreens.start(IssueActivity.class, "issueType", "todo");
        // The row's edit button opens the issue straight into its form.
        IssueScreens.row(activity, "小区围墙破损").findViewById(R.id.issue_edit).performClick();
        StandInRule.awaitPool();
        View form = activity.findViewById(R.id.issue_name).getRootView();
        fill(form, R.id.issue_name, "小区北门围墙破损");
        bar(activity, R.id.moodlog_addId).performClick();
        StandInRule.awaitPool();
        // The issue with id "2" is updated in place, with the new subject replacing the old one.
        assertEquals("小区北门围墙破损", standIn.server().store().find("issues", "id", "2").get("subject").getAsString());
        // The to-do list now shows only the renamed issue.
        assertEquals("[小区北门围墙破损]", IssueScreens.subjects(activity).toString());
        // the edit sent no mediation date (an empty handleTime): the issue opens again
        IssueScreens.row(activity, "小区北门围墙破损").findViewById(R.id.issue_edit).performClick();
        StandInRule.awaitPool();
        // Opening the renamed issue again shows its new name in the form.
        assertEquals("小区北门围墙破损", ((InputView) activity.findViewById(R.id.issue_name)).getContent());
    }

    @Test
    public void anIncompleteIssueIsKeptAsADraftAndReopenedFromTheDrafts() throws Exception {
        standIn.login("zhangsan", "123456");
        LdIssueActivity activity = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        IssueScreens.subjects(activity);
        bar(activity, R.id.moodlog_addId).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View form = activity.findViewById(R.id.issue_name).getRootView();
        fill(form, R.id.issue_name, "井盖缺失");
        tap(form, R.id.issue_org);
        IssueScreens.closeDrawer(activity);
        tap(form, R.id.input_issueType);
        StandInRule.awaitPool();
        choose("安全隐患");
        bar(activity, R.id.moodlog_addId).performClick();
        StandInRule.awaitPool();
        // Accepting the draft offer saves the issue locally instead of sending it to the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("保存成功!", IssueScreens.toast());
        // The local database now holds exactly one draft.
        assertEquals(1, new DatabaseOperate(RuntimeEnvironment.getApplication()).getIssue().size());

        // The draft menu item switches the screen to MyIssueDraftFragment.
        shadowOf(activity).clickMenuItem(R.id.issue_menu_draft);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MyIssueDraftFragment);
        ListView drafts = (ListView) activity.findViewById(R.id.listView);
        View draft = drafts.getAdapter().getView(0, null, drafts);
        assertEquals("井盖缺失", IssueScreens.text(draft, R.id.draft_subject));
        // A tapped draft reopens in LdIssueEditFragment, with its subject in both the form and the
        // bar title.
        draft.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof LdIssueEditFragment);
        form = activity.findViewById(R.id.issue_name).getRootView();
        assertEquals("井盖缺失", ((InputView) form.findViewById(R.id.issue_name)).getContent());
        assertEquals("井盖缺失", ((android.widget.TextView) bar(activity, R.id.moodlog_title)).getText().toString());

        // completed and submitted, the draft is gone
        IssueScreens.fillForm(activity, form, "井盖缺失", "安全隐患");
        bar(activity, R.id.moodlog_addId).performClick();
        StandInRule.awaitPool();
        assertEquals("提交成功！", IssueScreens.toast());
        // Once submitted, the draft is gone from the local database and exactly one matching issue
        // is on the server.
        assertEquals(0, new DatabaseOperate(RuntimeEnvironment.getApplication()).getIssue().size());
        assertEquals(1, standIn.server().store().where("issues", i -> i.get("subject").getAsString().equals("井盖缺失")).size());
    }

    @Test
    public void editingAnIssueWithoutAPointOpensTheMapAtTheDevicesLocation() throws Exception {
        standIn.login("zhangsan", "123456");
        LdIssueActivity activity = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        IssueScreens.row(activity, "小区围墙破损").findViewById(R.id.issue_edit).performClick();
        StandInRule.awaitPool();
        View form = activity.findViewById(R.id.issue_name).getRootView();
        tap(form, R.id.issue_position);
        android.content.Intent map = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The issue has no point, so the map request carries the latitude "0.0".
        assertEquals("0.0", map.getStringExtra("lat"));
        IssueScreens.leave(activity);
        // A map built from that request shows the address of the device's location.
        assertEquals("长青小区北门", IssueScreens.text(IssueScreens.start(MapActivity.class, map).findViewById(R.id.tv_address).getRootView(), R.id.tv_address));
    }
}
