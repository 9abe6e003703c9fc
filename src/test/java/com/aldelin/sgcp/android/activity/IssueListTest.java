package com.aldelin.sgcp.android.activity;

import static org.junit.Assert.assertEquals;

import com.aldelin.sgcp.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The issue lists: to-do, done, completed, jurisdiction, paged, searched, scoped by the drawer. */
@RunWith(RobolectricTestRunner.class)
public class IssueListTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void theToDoListShowsTheIssuesAtTheUsersOrg() throws Exception {
        standIn.login("zhangsan", "123456");
        LdIssueActivity activity = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        assertEquals(Arrays.asList("小区围墙破损"), IssueScreens.subjects(activity));
    }
}
