/*
 * A single test covers picking key persons for an issue. It opens the Ld issue form from the home
 * tab, taps 排查, and builds InvestigationPeopleActivity from the intent the form started. In that
 * activity it searches, selects one person and confirms, then returns to the form, whose button
 * now shows the count. Finally it submits the form and checks the stored issue's mainCharacters;
 * the @After hook logs out after every test, whether or not it passed.
 */
package com.aldelin.sgcp.android.activity;

import static com.aldelin.sgcp.android.activity.IssueScreens.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.beans.InvestigationPeople;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Picking the key persons of an issue (排查) from the add form. */
@RunWith(RobolectricTestRunner.class)
public class InvestigationPeopleTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @After
    public void endPush() throws InterruptedException {
        StartScreens.logout();
    }

    private static List<String> names(ListView list) throws Exception {
        // IssueScreens.rows maps each row's InvestigationPeople to its name, keeping the list's
        // order.
        return IssueScreens.rows(list, InvestigationPeople.class, InvestigationPeople::getName);
    }

    @Test
    public void aSearchedAndPickedPersonIsCountedOnTheForm() throws Exception {
        StartScreens.grantLocation();
        LdIssueActivity activity = StartScreens.open(StartScreens.mainFrame("zhangsan"), R.id.rb_tab_home, "事件上报",
                LdIssueActivity.class);
        View form = activity.findViewById(R.id.issue_name).getRootView();
        form.findViewById(R.id.btn_investigation).performClick();
        // The form's request is read before leaving the form, and then the picker is built from
        // that intent as an activity of its own.
        Intent started = shadowOf(activity).getNextStartedActivity();
        IssueScreens.leave(activity);
        InvestigationPeopleActivity people = IssueScreens.start(InvestigationPeopleActivity.class, started);
        ListView list = ((PullToRefreshListView) people.findViewById(R.id.list)).getRefreshableView();
        // Before the search, the list holds two people in this order.
        assertEquals("[陈梅, 刘强]", names(list).toString());

        ((EditText) people.findViewById(R.id.edit_search)).setText("刘");
        people.findViewById(R.id.btn_search).performClick();
        assertEquals("[刘强]", names(list).toString());
        View row = list.getAdapter().getView(0, null, list);
        // Tapping the single row that is left selects it; a freshly built view of that row shows
        // the selection icon.
        list.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_selectImage).getVisibility());
        people.findViewById(R.id.btn_confirm).performClick();
        // Confirming posts work to the main looper, so idle has to run before isFinishing turns
        // true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(people.isFinishing());
        IssueScreens.leave(people);
        // Going back to the form lets the form take in the selection before its button is read.
        IssueScreens.back(activity);
        // The button label carries the number of people picked, one in this case.
        assertEquals("排查(1)", ((Button) form.findViewById(R.id.btn_investigation)).getText().toString());
        IssueScreens.fillForm(activity, form, "重点人员走访", "安全隐患");
        fill(form, R.id.issue_people, "住户");
        activity.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        StandInRule.awaitPool();
        // The stored value puts the typed 住户 first, then a comma, then the entry for the picked
        // person.
        assertEquals("住户,kp1-户籍人口-刘强-431302198503021234", standIn.server().store()
                .where("issues", i -> i.get("subject").getAsString().equals("重点人员走访")).get(0)
                .get("mainCharacters").getAsString());
    }
}
