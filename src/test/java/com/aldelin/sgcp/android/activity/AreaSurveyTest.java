/*
 * Checks that both area-survey screens show seven figures for the logged-in org and reload them
 * after the drawer picks another org. Both tests run one shared flow: log in as the street
 * account, start the screen, wait for its requests, compare the figures, pick an org, wait, and
 * compare again. The leaders' variant also checks its action-bar title and back button.
 */
package com.aldelin.sgcp.android.activity;

import static com.aldelin.sgcp.android.activity.WorkScreens.pickOrg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.framework.GridActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The area survey (辖区概况) of both screen sets: the counts of the current org, again for the org the drawer picks. */
@RunWith(RobolectricTestRunner.class)
public class AreaSurveyTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Reads the figures in a fixed order, org name first and then the six counts, so the expected
     * lists below line up with the fields.
     */
    private static List<String> counts(Activity activity) {
        View survey = activity.findViewById(R.id.content_frame);
        return Arrays.asList(WorkScreens.text(survey, R.id.statisticsTypeId), WorkScreens.text(survey, R.id.houseCountId),
                WorkScreens.text(survey, R.id.peopleCountId), WorkScreens.text(survey, R.id.householdStaffCountId),
                WorkScreens.text(survey, R.id.floatingPopulationCountId),
                WorkScreens.text(survey, R.id.rentalHouseCountId), WorkScreens.text(survey, R.id.rentalPeopleCountId));
    }

    private <T extends GridActivity> T surveyFollowsTheDrawer(Class<T> type) throws Exception {
        standIn.login("wangwu", "123456");
        T activity = IssueScreens.start(type);
        // The counts come from requests that run on pool threads and post back to the main looper,
        // so without this wait the fields can still be empty.
        StandInRule.awaitPool();
        assertEquals(Arrays.asList("大科街道", "5", "8", "3", "3", "3", "4"), counts(activity));

        // Picking an org sends a new request, so the figures change only after the next wait.
        pickOrg(activity, "石井社区");
        StandInRule.awaitPool();
        assertEquals(Arrays.asList("石井社区", "1", "2", "0", "1", "1", "2"), counts(activity));
        // Returned so the leaders' test can go on to check the same screen's action bar.
        return activity;
    }

    @Test
    public void theOverviewCountsTheOrgAndReloadsForTheOrgPickedInTheDrawer() throws Exception {
        // the grid worker's home page "more data"
        surveyFollowsTheDrawer(AreaSurveyMoudleActivity.class);
    }

    @Test
    public void theLeadersOverviewDoesTheSameAndItsBackButtonLeaves() throws Exception {
        LdAreaSurveyMoudleActivity activity = surveyFollowsTheDrawer(LdAreaSurveyMoudleActivity.class);
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals("总体概览", WorkScreens.text(bar, R.id.guidance_title));
        bar.findViewById(R.id.guidance_back).performClick();
        // The back button only finishes the screen; no result or new screen is checked.
        assertTrue(activity.isFinishing());
    }
}
