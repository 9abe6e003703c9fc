/*
 * A Robolectric test opens EpidemicRelatedServicesActivity from the home tab's grid, fills it
 * through two people pickers and a content field, and checks the record the server stored. pick is
 * the shared step: it taps a field, catches the result request, opens ServicePeopleActivity from
 * it, clicks the given positions, confirms, and hands the picker's result back. It returns the
 * names the picker listed, not only the picked ones. Logout runs after each test.
 */
package com.aldelin.sgcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.beans.ServicePeople;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The epidemic-related service (涉疫服务), started as the home page's grid starts it. */
@RunWith(RobolectricTestRunner.class)
public class EpidemicRelatedServicesActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @After
    public void endPush() throws InterruptedException {
        // JUnit runs this after each test, pass or fail.
        StartScreens.logout();
    }

    /** Taps the field, picks the people at those positions in the picker it starts, confirms. */
    static List<String> pick(EpidemicRelatedServicesActivity activity, int field, int... positions)
            throws Exception {
        IssueScreens.tap(activity.getWindow().getDecorView(), field);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ServicePeopleActivity picker = MsgScreens.open(activity, ServicePeopleActivity.class, request);
        ListView list = ((PullToRefreshListView) picker.findViewById(R.id.list)).getRefreshableView();
        // Names are read before any click, so the list returned is the whole picker list.
        List<String> names = IssueScreens.rows(list, ServicePeople.class, ServicePeople::getName);
        for (int position : positions) {
            // Positions index the adapter directly; the view passed is null, so the click relies
            // only on position and id.
            list.performItemClick(null, position, position);
        }
        picker.findViewById(R.id.btn_confirm).performClick();
        // The picker's result goes back to the service screen against the same request it was
        // started with.
        MsgScreens.returnResult(activity, request, picker);
        return names;
    }

    @Test
    public void recordsAServiceOfPickedCheckRecordsByPickedManagers() throws Exception {
        StartScreens.grantLocation();
        EpidemicRelatedServicesActivity activity = StartScreens.open(StartScreens.mainFrame("zhangsan"),
                R.id.rb_tab_home, "疫情服务", EpidemicRelatedServicesActivity.class);
        // The service time starts out as today.
        assertEquals(Utils.getCurrentDate(), ((InputView) activity.findViewById(R.id.service_time)).getText());
        assertEquals("[吴芳, 钱进]", pick(activity, R.id.service_object, 0, 1).toString());
        assertEquals("[李医生]", pick(activity, R.id.service_people, 0).toString());
        // Picking positions 0 and 1 fills the field with both names, each followed by a comma.
        assertEquals("吴芳,钱进,", ((InputView) activity.findViewById(R.id.service_object)).getText());

        activity.findViewById(R.id.imageview_ok).performClick();
        // With no content the save is refused with a toast, and no record is stored, as get(0)
        // below shows.
        assertEquals("请输入服务内容", IssueScreens.toast());
        ((InputViewWithRecorder) activity.findViewById(R.id.service_content)).setText("上门测温并送药");
        activity.findViewById(R.id.imageview_ok).performClick();
        StandInRule.awaitPool();
        // A successful save finishes the screen.
        assertTrue(activity.isFinishing());
        JsonObject service = standIn.server().store().table("epidemicServiceRecords").get(0);
        // Joining four fields with | checks them in one assertion: the picked objects' ids, the
        // picked servers' ids, the content and today's date.
        assertEquals("[\"952\",\"951\"]|[\"961\"]|上门测温并送药|" + Utils.getCurrentDate(), String.join("|",
                service.get("infectionCheckRecordIds").toString(), service.get("serverIds").toString(),
                service.get("content").getAsString(), service.get("serviceDate").getAsString()));
    }
}
