/*
 * Robolectric tests that log a leader in through the main frame and check the home page, the
 * module statistics and the module grids. Each test calls home(), which returns only once the
 * to-do count and the banner text are filled in. It then taps views and checks the Intent or
 * screen each tap starts, using issueList, statistics and module to read extras, list rows and
 * started class names. Location is granted before each test and the user is logged out after it.
 * The statistics test also reads the current org kept in CommonVariable.CURRENTORGLIST, which
 * tapping a grid changes and leaving the top level resets.
 */
package com.aldelin.sgcp.android.activity;

import static com.aldelin.sgcp.android.activity.StartScreens.follow;
import static com.aldelin.sgcp.android.activity.StartScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextSwitcher;

import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.android.framework.BaseWebView;
import com.aldelin.sgcp.bean.StatisticsBaseInfoAddCountVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The leader's home from the main frame: its two pages, the "+", the module grids and statistics. */
@RunWith(RobolectricTestRunner.class)
public class LdHomeTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Before
    public void allowLocation() {
        // Runs before every test, so each main frame opened by home() starts with location already
        // granted.
        StartScreens.grantLocation();
    }

    @After
    public void endPush() throws InterruptedException {
        // Logs out after every test, so the next login does not see the previous user's session.
        StartScreens.logout();
    }

    private static String text(Activity activity, int id) {
        // The cast fails with a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The extra issueType of the screen that the tap on that view started. */
    private static String issueList(Activity main, int id) {
        main.findViewById(id).performClick();
        // getNextStartedActivity takes the Intent off the shadow's queue, so each call sees only
        // the screen this tap started; if the tap started nothing it returns null and the next
        // line throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LdIssueActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("issueType");
    }

    /** The main frame of a leader after the login, its home page loaded. */
    static LdGuidanceByTabActivity home(String user) {
        LdGuidanceByTabActivity main = StartScreens.mainFrame(user);
        // Both conditions must hold because the counts and the banner text fill in separately;
        // callers can then read them without waiting.
        StandInRule.await(() -> text(main, R.id.tv_todo).length() > 0
                && ((TextView) ((TextSwitcher) main.findViewById(R.id.text_banner)).getCurrentView()).length() > 0);
        return main;
    }

    @Test
    public void theHomePageShowsTheBannersTheNewestCompletedIssueMyCountsAndOpensTheIssueLists() {
        LdGuidanceByTabActivity main = home("wangwu");
        // the banner pictures of 大科街道 and of 娄星区 above it
        StandInRule.await(() -> ((ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0))
                .getAdapter() != null);
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        // Glide loads the pictures without the session: the page shows one
        StandInRule.await(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        assertEquals("3栋2单元楼道长期堆放杂物，影响通行",
                ((TextView) ((TextSwitcher) main.findViewById(R.id.text_banner)).getCurrentView()).getText().toString());
        // to do: the issue reported to 大科街道; done: the one it assigned down; none finished there
        assertEquals("1|1|0", text(main, R.id.tv_todo) + "|" + text(main, R.id.tv_done) + "|" + text(main, R.id.tv_finish));
        assertEquals("[人口信息, 信息采集, 事件上报, 房屋信息, 疫情服务, 视频联动]",
                StartScreens.texts(main.findViewById(R.id.home_page_gv)).toString());

        // Each of these views starts LdIssueActivity, and only the issueType extra tells the lists
        // apart.
        assertEquals("todo", issueList(main, R.id.layout_todo));
        assertEquals("done", issueList(main, R.id.layout_done));
        assertEquals("finish", issueList(main, R.id.layout_finish));
        assertEquals("issue_jurisdiction_finish", issueList(main, R.id.home_tv_more));
        tap(main.findViewById(R.id.home_page_gv), "视频联动");
        // dialogTexts gives the dialog's question followed by its two buttons in order.
        assertEquals("[是否加入会议？, 取消, 确定]", StartScreens.dialogTexts().toString());
        // The "+" on the tab bar opens the other-app grid screen.
        main.findViewById(R.id.iv_tab_event_add).performClick();
        follow(main, LdOtherAppActivity.class);
    }

    /** The rows of the module statistics: org, all, this month, today. */
    private static String statistics(BasicDataMoudleStatisticsActivity stats) throws Exception {
        ListView list = ((PullToRefreshListView) stats.findViewById(R.id.population_statistic_refreshlist))
                .getRefreshableView();
        StandInRule.awaitPool();
        // awaitPool lets the statistics request finish and layout then builds the row views; each
        // row is formatted as "org all/thisMonth/today".
        MsgScreens.layout(list);
        return IssueScreens.rows(list, StatisticsBaseInfoAddCountVo.class, v -> v.getStatisticsType() + " "
                + v.getAllCount() + "/" + v.getThisMonthCount() + "/" + v.getTodayAddCount()).toString();
    }

    @Test
    public void theModuleStatisticsCountPerOrgDrillDownAndBackAndOpenTheModuleOnAGrid() throws Exception {
        LdGuidanceByTabActivity main = home("lisi");
        tap(main.findViewById(R.id.home_page_gv), "房屋信息");
        IssueScreens.leave(main);
        BasicDataMoudleStatisticsActivity stats = follow(main, BasicDataMoudleStatisticsActivity.class);
        View table = stats.findViewById(R.id.content_frame);
        assertEquals("辖区 房屋总数", IssueScreens.text(table, R.id.statisticsType) + " "
                + IssueScreens.text(table, R.id.allCount));
        // The 合计 row is the sum over the streets: 0+5+0+0 gives 5 in total.
        assertEquals("[乐坪街道 0/0/0, 大科街道 5/0/0, 黄泥塘街道 0/0/0, 花山街道 0/0/0, 合计 5/0/0]", statistics(stats));

        ListView list = ((PullToRefreshListView) stats.findViewById(R.id.population_statistic_refreshlist))
                .getRefreshableView();
        tap(list, "大科街道");
        // Drilling into 大科街道 splits its 5 into 1 and 4, and the 合计 row still reads 5.
        assertEquals("[石井社区 1/0/0, 长青社区 4/0/0, 合计 5/0/0]", statistics(stats));
        tap(list, "长青社区");
        assertEquals("[长青第一网格 4/0/0, 长青第二网格 0/0/0, 合计 4/0/0]", statistics(stats));
        // Back inside the drill-down returns one level, to the communities of 大科街道, and does not
        // close the screen.
        stats.onBackPressed();
        assertEquals("[石井社区 1/0/0, 长青社区 4/0/0, 合计 5/0/0]", statistics(stats));
        tap(list, "长青社区");
        // Loads the grid rows before the tap below, because tap looks for a row that is already
        // there.
        statistics(stats);
        // a grid opens the module's own page there, and the statistics stay
        tap(list, "长青第一网格");
        // A grid row opens the module's page on top, so the statistics screen is not finished.
        assertFalse(stats.isFinishing());
        // Opening the grid makes it the current org, with id "1111".
        StandInRule.await(() -> "1111".equals(CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));
        IssueScreens.leave(stats);
        BaseWebView web = follow(stats, BaseWebView.class);
        ViewGroup layout = (ViewGroup) web.findViewById(R.id.linear);
        // The WebView is the last child of the layout, and its shadow records the URL it last
        // loaded.
        assertTrue(shadowOf((WebView) layout.getChildAt(layout.getChildCount() - 1)).getLastLoadedUrl()
                .endsWith("/mobile/house.html"));

        // Back goes up a level at a time, and leaves from the top
        IssueScreens.leave(web);
        // Back steps from the grid up to the communities, then the streets, then the top level.
        IssueScreens.back(stats);
        stats.onBackPressed();
        stats.onBackPressed();
        assertEquals("[乐坪街道 0/0/0, 大科街道 5/0/0, 黄泥塘街道 0/0/0, 花山街道 0/0/0, 合计 5/0/0]", statistics(stats));
        stats.onBackPressed();
        // At the top level Back finishes the screen and resets the current org to "1".
        assertTrue(stats.isFinishing());
        assertEquals("1", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
    }

    /** Taps the module on the grid screen; the screen the module statistics forward it to. */
    private static String module(Activity grid, String name) {
        tap(grid.findViewById(R.id.other_app_gv), name);
        BasicDataMoudleStatisticsActivity stats = follow(grid, BasicDataMoudleStatisticsActivity.class);
        // When a module is opened from a grid screen, the statistics screen forwards to it and
        // finishes at once.
        assertTrue(stats.isFinishing());
        IssueScreens.leave(stats);
        // peekNextStartedActivity reads the Intent without taking it off the queue.
        Intent intent = shadowOf(stats).peekNextStartedActivity();
        assertEquals(name, ((Moudle) intent.getSerializableExtra("moudle")).getName());
        // The greedy regex removes everything up to the last dot, so a name like
        // ".x.MoodLogActivity" becomes "MoodLogActivity".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void theInfoAcquisitionAndOtherAppGridsOpenTheirModules() {
        LdGuidanceByTabActivity main = home("lisi");
        tap(main.findViewById(R.id.home_page_gv), "信息采集");
        IssueScreens.leave(main);
        LdInfoAcquisitionActivity info = follow(main, LdInfoAcquisitionActivity.class);
        assertEquals("[楼宇管理, 民情日志]", StartScreens.texts(info.findViewById(R.id.other_app_gv)).toString());
        assertEquals("BuildingManagementListActivity", module(info, "楼宇管理"));
        assertEquals("MoodLogActivity", module(info, "民情日志"));

        main.findViewById(R.id.iv_tab_event_add).performClick();
        LdOtherAppActivity other = follow(main, LdOtherAppActivity.class);
        List<String> names = StartScreens.texts(other.findViewById(R.id.other_app_gv));
        assertEquals("[通讯录, 我的群组, 服务记录, 日常巡查, 总体概览, 人员统计]", names.toString());
        List<String> screens = new ArrayList<String>();
        // The loop follows the grid order, so screens lines up with names one for one.
        for (String name : names) {
            screens.add(module(other, name));
        }
        assertEquals("[LdContactionActivity, MyGroupActivity, ServiceRecordActivity, RoutinePatrolActivity, "
                + "LdAreaSurveyMoudleActivity, PersonStatisticsActivity]",
                screens.toString());
    }
}
