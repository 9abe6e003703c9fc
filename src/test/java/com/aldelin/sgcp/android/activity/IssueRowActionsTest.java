/*
 * Exercises the action buttons on a row of the issue list: the supervision-card popup, the urgent
 * toggle, the instruction and the evaluation of a completed issue. Each action opens a popup or
 * dialog, the test fills it in and confirms it, then waits for the background pool. The test then
 * checks the saved issue and its logs directly in the server store. After each action the row is
 * rebuilt from the adapter, to check that the list refreshed and that a second tap now offers to
 * cancel.
 */
package com.aldelin.sgcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The actions of a list row: supervise, urgent, instruction, evaluate. */
@RunWith(RobolectricTestRunner.class)
public class IssueRowActionsTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Reads the issue straight from the server store, so the assertions see what the action saved
     * rather than what the screen shows.
     */
    private JsonObject issue(String id) {
        return standIn.server().store().find("issues", "id", id);
    }

    /**
     * Filters the issue's logs and formats the last match as "dealDescription:content", for
     * example "批示:尽快修复".
     */
    private String lastLog(String issueId) {
        java.util.List<JsonObject> logs = standIn.server().store().where("issueLogs",
                l -> l.get("issueId").getAsString().equals(issueId));
        // The last matching entry is taken as the newest; with no logs for the issue, get(-1)
        // throws IndexOutOfBoundsException.
        JsonObject log = logs.get(logs.size() - 1);
        return log.get("dealDescription").getAsString() + ":" + log.get("content").getAsString();
    }

    /** Fills the opinion of the dialog shown (督办/加急/批示) and confirms it. */
    private static void confirmOpinion(String opinion) throws Exception {
        // The opinion dialog is whichever dialog was shown last, so this must run right after the
        // action that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_content)).setText(opinion);
        dialog.findViewById(R.id.ok).performClick();
        // The request from the ok button runs on the pool, so the callers' store checks would race
        // without this wait.
        StandInRule.awaitPool();
    }

    /** Answers "确定" to the question whether to cancel (督办/加急). */
    private static void confirmCancel() throws Exception {
        // Clicks the positive button of the latest AlertDialog, which is the cancel question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInRule.awaitPool();
    }

    @Test
    public void superviseUrgeAndInstructFromTheToDoRowThenCancel() throws Exception {
        standIn.login("zhangsan", "123456");
        LdIssueActivity list = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        // The supervision button opens a popup window of cards instead of a dialog.
        IssueScreens.row(list, "小区围墙破损").findViewById(R.id.issue_supervision).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.issue_yellow).performClick();
        // The opinion dialog is read only after the pool is idle, because choosing the card does
        // work in the background first.
        StandInRule.awaitPool();
        confirmOpinion("请三日内处理");
        assertEquals("操作成功!", IssueScreens.toast());
        // The yellow card stores supervisionState 100, and cancelling it below brings the value
        // back to 0.
        assertEquals(100, issue("2").get("supervisionState").getAsInt());
        assertEquals("黄牌督办:请三日内处理", lastLog("2"));
        // the refreshed row shows the yellow card; tapping it offers to cancel
        View row = IssueScreens.row(list, "小区围墙破损");
        // The shadow's getCreatedFromResId tells which drawable resource the refreshed row's
        // button shows.
        assertEquals(R.drawable.issue_yellow, shadowOf(((android.widget.ImageView) row.findViewById(R.id.issue_supervision)).getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.issue_supervision).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // On a row that is already supervised, the same card leads to the cancel question instead
        // of the opinion dialog.
        popup.getContentView().findViewById(R.id.issue_yellow).performClick();
        confirmCancel();
        assertEquals(0, issue("2").get("supervisionState").getAsInt());

        IssueScreens.row(list, "小区围墙破损").findViewById(R.id.issue_urgent).performClick();
        StandInRule.awaitPool();
        confirmOpinion("涉及安全");
        assertEquals(1, issue("2").get("urgent").getAsInt());
        row = IssueScreens.row(list, "小区围墙破损");
        // After the issue is marked urgent, the button's label changes to the cancel text and the
        // urgent marker becomes visible.
        assertEquals("取消加急", IssueScreens.text(row, R.id.issue_urgent));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_urgent).getVisibility());
        // A second tap on urgent goes straight to the cancel question, with no opinion dialog.
        row.findViewById(R.id.issue_urgent).performClick();
        confirmCancel();
        assertEquals(0, issue("2").get("urgent").getAsInt());

        // The instruction button is issue_comments, and its opinion is logged with the description
        // 批示.
        IssueScreens.row(list, "小区围墙破损").findViewById(R.id.issue_comments).performClick();
        StandInRule.awaitPool();
        confirmOpinion("尽快修复");
        assertEquals("批示:尽快修复", lastLog("2"));
    }

    @Test
    public void aCompletedIssueIsEvaluatedFromTheCompletedList() throws Exception {
        standIn.login("zhangsan", "123456");
        LdIssueActivity list = IssueScreens.start(LdIssueActivity.class, "issueType", "finish");
        View row = IssueScreens.row(list, "楼道堆放杂物");
        // The evaluate button is visible on rows of the completed list.
        assertEquals(View.VISIBLE, row.findViewById(R.id.issue_evaluate).getVisibility());
        row.findViewById(R.id.issue_evaluate).performClick();
        StandInRule.awaitPool();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar rating = (RatingBar) dialog.findViewById(R.id.rb_grade);
        // The grade starts at 5 before the user changes it to 3.
        assertEquals(5f, rating.getRating(), 0f);
        rating.setRating(3);
        ((EditText) dialog.findViewById(R.id.evaluate_content)).setText("处理较慢");
        dialog.findViewById(R.id.ok).performClick();
        StandInRule.awaitPool();
        assertEquals("操作成功!", IssueScreens.toast());
        // The evaluation is stored as an object nested in issue 1, carrying id e1 along with the
        // chosen grade and the typed text.
        JsonObject evaluate = issue("1").getAsJsonObject("evaluate");
        assertEquals("e1", evaluate.get("id").getAsString());
        assertEquals(3, evaluate.get("evaluateType").getAsInt());
        assertEquals("处理较慢", evaluate.get("evaluateContent").getAsString());
    }
}
