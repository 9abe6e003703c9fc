/*
 * Drives the issue list screens under Robolectric and reads what they show back through the
 * IssueScreens helpers, checking it against the server data of the StandInRule. Each test logs in
 * first, then starts a list activity with extras as the home screens do, and reads the list only
 * after IssueScreens.subjects has waited for the background pool. After every UI change that posts
 * work, such as a spinner selection or a scroll, the main looper is idled so the new request is
 * made before the list is read again. The tests cover the to-do list, switching lists, the search
 * dialog, the drawer's org choice and paging.
 */
package com.aldelin.sgcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The issue lists: to-do, done, completed, jurisdiction, paged, searched, scoped by the drawer. */
@RunWith(RobolectricTestRunner.class)
public class IssueListTest {
    /**
     * JUnit applies this rule around each test, and every test uses it to log in before any screen
     * is started.
     */
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void theToDoCountOpensTheIssuesAtTheUsersOrg() throws Exception {
        standIn.login("zhangsan", "123456");
        LdIssueActivity activity = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        assertEquals("[小区围墙破损]", IssueScreens.subjects(activity).toString());
        // The row view is built fresh through the adapter's getView at the position of that
        // subject, not taken from the laid-out children.
        android.view.View row = IssueScreens.row(activity, "小区围墙破损");
        assertEquals("2024-06-10", IssueScreens.text(row, R.id.issue_time));
        assertEquals("交办至长青第一网格", IssueScreens.text(row, R.id.issue_handler_case));
    }

    @Test
    public void theTitleSpinnerSwitchesBetweenTheListsOfAGrid() throws Exception {
        standIn.login("zhangsan", "123456");
        IssueActivity activity = IssueScreens.start(IssueActivity.class);
        Spinner lists = (Spinner) activity.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_spinner);
        // a grid has no jurisdiction below it
        assertEquals(3, lists.getAdapter().getCount());
        assertEquals("[小区围墙破损]", IssueScreens.subjects(activity).toString());
        // The spinner is at index 0 when the activity starts, so picking index 1 and then index 2
        // visits the other two lists in turn.
        lists.setSelection(1);
        // Without idling the main looper, the pending selection callback would not run, and
        // subjects() would read the old list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[商铺拖欠工资]", IssueScreens.subjects(activity).toString());
        lists.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[楼道堆放杂物]", IssueScreens.subjects(activity).toString());
    }

    /**
     * Opens the search dialog from the action bar, fills its three InputViews, where an empty
     * string leaves a field blank, and confirms; the caller's next subjects() call waits for the
     * reload.
     */
    private static void search(IssueActivity activity, String subject, String from, String serial) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_searchId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        IssueScreens.fill(dialog.getWindow().getDecorView(), R.id.dialog_issuename, subject);
        IssueScreens.fill(dialog.getWindow().getDecorView(), R.id.dialog_issuetime, from);
        IssueScreens.fill(dialog.getWindow().getDecorView(), R.id.issue_serialNumber, serial);
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void theSearchFiltersTheShownListBySubjectDateAndSerialNumber() throws Exception {
        standIn.login("zhangsan", "123456");
        IssueActivity activity = IssueScreens.start(IssueActivity.class, "issueType", "done");
        assertEquals("[商铺拖欠工资]", IssueScreens.subjects(activity).toString());
        // A partial subject together with a partial serial number still matches the single done
        // issue.
        search(activity, "商铺", "", "SJ2024");
        assertEquals("[商铺拖欠工资]", IssueScreens.subjects(activity).toString());
        // The subject alone matched before, so here the from date is what leaves the list empty.
        search(activity, "商铺", "2024-06-13", "");
        assertEquals("[]", IssueScreens.subjects(activity).toString());
    }

    @Test
    public void theJurisdictionListFollowsTheOrgChosenInTheDrawer() throws Exception {
        standIn.login("qianqi", "123456");
        // the home page's "more" of the completed issues
        LdIssueActivity activity = IssueScreens.start(LdIssueActivity.class, "issueType", "issue_jurisdiction_finish");
        assertEquals("[楼道堆放杂物]", IssueScreens.subjects(activity).toString());
        // The action-bar icon click comes before the drawer's org list is read.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_icon).performClick();
        ListView orgs = ((PullToRefreshListView) activity.findViewById(R.id.left_list)).getRefreshableView();
        // The org list loads in the background, so its adapter is read only once the pool is idle.
        StandInRule.awaitPool();
        TextView current = (TextView) activity.findViewById(R.id.left_select_current_org);
        for (int i = 0; i < orgs.getAdapter().getCount(); i++) {
            // Each row is built with a null convertView, so the click in the loop goes to that row
            // view's own listener and not to the ListView's item click.
            android.view.View row = orgs.getAdapter().getView(i, null, orgs);
            if (((com.aldelin.sgcp.bean.Organization) orgs.getAdapter().getItem(i)).getOrgName().equals("石井社区")) {
                row.performClick();
            }
        }
        // The header text changing to the chosen org shows that the selection has been applied.
        StandInRule.await(() -> current.getText().toString().equals("当前：石井社区"));
        IssueScreens.closeDrawer(activity);
        // The list is read after the drawer closes; the chosen org has no completed issues, so it
        // is empty.
        assertEquals("[]", IssueScreens.subjects(activity).toString());
    }

    @Test
    public void aLongListIsLoadedPageByPageUntilAnEmptyPage() throws Exception {
        standIn.login("zhangsan", "123456");
        // Twelve issues are added through a real HttpSender posting to the add-issue action, and
        // each post must answer "true".
        for (int i = 1; i <= 12; i++) {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("issue.subject", "巡查记录" + i));
            // The occurrence dates rise with i, so issue 12 is the newest and comes first.
            params.add(new BasicNameValuePair("issue.occurDate", "2024-08-" + (10 + i)));
            HttpSender sender = new HttpSender(RuntimeEnvironment.getApplication(), HttpFactory.getInstance()
                    .getHttpClient(), RuntimeEnvironment.getApplication().getString(R.string.action_issue_add),
                    params, null, false, false, null, 0);
            assertEquals("true", sender.access());
        }
        LdIssueActivity activity = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        List<String> subjects = IssueScreens.subjects(activity);
        // The first page holds 10 rows, newest first.
        assertEquals(10, subjects.size());
        assertEquals("巡查记录12", subjects.get(0));
        ListView list = IssueScreens.list(activity);
        // Position 9 is the last row of the first page, and selecting it makes the list request
        // the next page.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        subjects = IssueScreens.subjects(activity);
        // The total is 13: the 12 added issues plus the issue that was already there. The first
        // page gives 10 rows and the second gives 3. The HashSet check confirms that no row
        // repeats across pages, and the older issue comes last.
        assertEquals(13, subjects.size());
        assertEquals(13, new HashSet<String>(subjects).size());
        assertEquals("小区围墙破损", subjects.get(12));
        // the empty third page ended the paging: reaching the end loads nothing more
        list.setSelection(12);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, IssueScreens.subjects(activity).size());
    }
}
