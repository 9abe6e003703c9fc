/*
 * Robolectric tests for the first page of the classic main frame, reached through
 * WorkScreens.mainFrame and page(main, 0), reading its counts and lists as text. A grid worker
 * sees area counts and a to-do count, and tapping them starts the issue and area screens. A leader
 * sees the personal issue block hidden, each list cut to five, and "more" starting
 * DynamicworkActivity. The last test opens the frame twice: the first run caches three carousel
 * pictures in shared preferences, and the second must still load with them cached.
 */
package com.aldelin.sgcp.android.activity;

import static com.aldelin.sgcp.android.activity.WorkScreens.lines;
import static com.aldelin.sgcp.android.activity.WorkScreens.page;
import static com.aldelin.sgcp.android.activity.WorkScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The classic main frame's first page (NewAreaSurveyMoudleFragment): carousel, area and issue counts, leader lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeMoudleTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void aGridWorkerSeesTheAreaAndHisIssueCountsWhichOpenTheIssueLists() throws Exception {
        GuidanceByTabActivity main = WorkScreens.mainFrame("zhangsan");
        View home = page(main, 0).getView();
        assertEquals("长青第一网格", text(home, R.id.statisticsTypeId));
        // Six area counts in layout order: houses, people, household staff, floating population,
        // rental houses, rental people.
        assertEquals(Arrays.asList("4", "5", "3", "2", "2", "2"), Arrays.asList(text(home, R.id.houseCountId),
                text(home, R.id.peopleCountId), text(home, R.id.householdStaffCountId),
                text(home, R.id.floatingPopulationCountId), text(home, R.id.rentalHouseCountId),
                text(home, R.id.rentalPeopleCountId)));
        assertEquals("1", text(home, R.id.tv_todo));
        // The work and info title block is hidden for a grid worker.
        assertEquals(View.GONE, home.findViewById(R.id.work_or_info_title_layout).getVisibility());
        // the carousel shows the org's pictures
        assertNotNull(((ImageView) home.findViewById(R.id.cycle_view)).getDrawable());

        home.findViewById(R.id.layout_todo).performClick();
        // The tap only starts an activity; the intent is read back from the shadow, and no screen
        // is opened.
        Intent todo = shadowOf(main).getNextStartedActivity();
        assertEquals(IssueActivity.class.getName(), todo.getComponent().getClassName());
        assertEquals("todo", todo.getStringExtra("issueType"));
        home.findViewById(R.id.moreDataLayoutId).performClick();
        assertEquals(AreaSurveyMoudleActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLeaderSeesTheFirstFiveOfEachListAndMoreOpensTheWholeList() throws Exception {
        GuidanceByTabActivity main = WorkScreens.mainFrame("wangwu");
        View home = page(main, 0).getView();
        // A leader gets no personal issue block.
        assertEquals(View.GONE, home.findViewById(R.id.myIssueStaticLayout).getVisibility());
        // The dynamic-work list is cut to its first five rows; shorter lists show all they have.
        assertEquals(Arrays.asList("平安创建宣传", "出租房屋登记", "网格员培训", "矛盾纠纷大排查", "防汛隐患排查"),
                lines((ListView) home.findViewById(R.id.list_dynamic_work)));
        assertEquals(Arrays.asList("视频监控联网", "社管平台数据录入"),
                lines((ListView) home.findViewById(R.id.list_info_progress)));
        assertEquals(Arrays.asList("楼道堆放杂物"), lines((ListView) home.findViewById(R.id.list_propaganda_case)));
        assertEquals(Arrays.asList("商铺拖欠工资"), lines((ListView) home.findViewById(R.id.list_todo_event)));

        // More on the info-progress list passes moduleType and title for DynamicworkActivity to
        // use.
        home.findViewById(R.id.tv_info_progress_more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicworkActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("info_progress", more.getStringExtra("moduleType"));
        assertEquals("辖区信息化进程", more.getStringExtra("title"));
    }

    @Test
    public void theHomePageStillLoadsOnceItsThreePicturesAreCached() throws Exception {
        WorkScreens.mainFrame("zhangsan");
        SharedPreferences pictures = RuntimeEnvironment.getApplication()
                .getSharedPreferences("homepage_pictures", Context.MODE_PRIVATE);
        for (int i = 1; i <= 3; i++) {
            // Each of the three cached entries must be a path under /homePicture.png.
            assertTrue(pictures.getString("homepage_image" + i, "").startsWith("/homePicture.png"));
        }

        // A second main frame starts with the pictures cached and still fills the carousel and
        // counts.
        View home = page(WorkScreens.mainFrame("zhangsan"), 0).getView();
        assertNotNull(((ImageView) home.findViewById(R.id.cycle_view)).getDrawable());
        assertEquals("5", text(home, R.id.peopleCountId));
        assertEquals("1", text(home, R.id.tv_todo));
    }
}
