/*
 * Robolectric tests that drive the leaders' dispute statistics screens against the server
 * StandInRule provides: they log in, add an issue over HTTP, then read back chart data and list
 * cells. openStatistics runs login, then addIssueToday, then starts LdIssueActivity. It waits
 * until DisputeStaticFragment fills the content frame and the pool drains, and every chart read
 * depends on that wait. values reads a chart's data by reflection, cells and cell build list rows
 * through the adapter, and collect gathers a dialog's number pickers. Two tests break the port or
 * hold the serial AsyncTask executor to cover failure and leave-and-return paths.
 */
package com.aldelin.sgcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.newactivity.DisputeTypeStaticActivity;
import com.aldelin.sgcp.android.newfragment.DisputeStaticFragment;
import com.aldelin.sgcp.bean.issue.DisputeStatistic;
import com.aldelin.sgcp.util.http.HttpConfing;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The leaders' dispute statistics: trend and pie, by org and type, down to the issue list. */
@RunWith(RobolectricTestRunner.class)
public class DisputeStatisticsTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /** Registers an issue at grid 长青第一网格 that occurred today, as the add form would. */
    private void addIssueToday() {
        // Form fields as the add request posts them; the occur date is today, and the first test
        // expects that issue counted in the trend's last point.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("issue.subject", "邻里噪音"));
        params.add(new BasicNameValuePair("issue.occurDate", LocalDate.now().toString()));
        params.add(new BasicNameValuePair("issue.occurOrg.id", "1111"));
        params.add(new BasicNameValuePair("selectedTypes", "2,201"));
        // access() sends the add at once; any answer but "true" fails here rather than later in
        // the chart counts.
        HttpSender sender = new HttpSender(RuntimeEnvironment.getApplication(), HttpFactory.getInstance().getHttpClient(),
                RuntimeEnvironment.getApplication().getString(R.string.action_issue_add), params, null, false, false, null, 0);
        assertEquals("true", sender.access());
    }

    /** A district leader with an issue of today opens the to-do count: the statistics show. */
    private LdIssueActivity openStatistics() throws Exception {
        // Order matters: the issue is added after login and before the screen opens, so the
        // figures loaded on start already count it.
        standIn.login("lisi", "123456");
        addIssueToday();
        LdIssueActivity activity = IssueScreens.start(LdIssueActivity.class, "issueType", "todo");
        // The fragment is put in later; awaitPool then lets its loading tasks finish so the charts
        // hold data before callers read them.
        StandInRule.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof DisputeStaticFragment);
        StandInRule.awaitPool();
        return activity;
    }

    /**
     * getDeclaredField searches only the chart's own class, not its superclasses, so the view must
     * be the class declaring "data" or NoSuchFieldException is thrown; a chart with no data yet
     * makes the cast or getDataSet fail.
     */
    private static List<Float> values(View chart) throws Exception {
        Field field = chart.getClass().getDeclaredField("data");
        field.setAccessible(true);
        List<Float> values = new ArrayList<Float>();
        for (Entry entry : ((ChartData<?>) field.get(chart)).getDataSet().getYVals()) {
            values.add(entry.getVal());
        }
        return values;
    }

    /**
     * Waits for the pool first so the rows reflect the last request, then builds a fresh row view
     * for each DisputeStatistic item and reads one text cell; items of other types are skipped.
     */
    private static List<String> cells(ListView list, int id) throws Exception {
        StandInRule.awaitPool();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof DisputeStatistic) {
                texts.add(IssueScreens.text(list.getAdapter().getView(i, null, list), id));
            }
        }
        return texts;
    }

    /**
     * Rows are built with no convertView, so the returned view is not the one on screen, yet
     * clicks on it reach the listener the adapter set; the first row whose type cell matches wins.
     */
    private static View cell(ListView list, String type, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (type.equals(IssueScreens.text(row, R.id.tv_dispute_typeId))) {
                return row.findViewById(id);
            }
        }
        // A missing label fails the test instead of returning null.
        throw new AssertionError("no row " + type);
    }

    @Test
    public void aLeaderOpeningTheToDoCountSeesTheTrendAndThePieOfAChosenMonth() throws Exception {
        LdIssueActivity activity = openStatistics();
        List<Float> trend = values(activity.findViewById(R.id.lineChartView));
        // Twelve trend points; the last, index 11, counts the issue added today.
        assertEquals(12, trend.size());
        assertEquals(1f, trend.get(11), 0f);
        // this month's pie: nothing handled yet
        StandInRule.await(() -> {
            // The pie may load after the trend; until it holds four values, values() can throw on
            // empty data, which counts as not ready so the wait retries instead of failing.
            try {
                return values(activity.findViewById(R.id.chart_pie_float)).size() == 4;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("[0.0, 0.0, 0.0, 0.0]", values(activity.findViewById(R.id.chart_pie_float)).toString());

        // Tapping the month label opens an alert dialog of number pickers; collect finds them in
        // view-tree order, taken here as year then month.
        activity.findViewById(R.id.tv_pie_select_time).performClick();
        AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> found = new ArrayList<NumberPicker>();
        collect(wheels.getWindow().getDecorView(), found);
        found.get(0).setValue(2024);
        // Month 5 is the value as shown, not a zero-based index, since the label below must read
        // 2024-05.
        found.get(1).setValue(5);
        wheels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts a new pie request; awaitPool lets it finish before the label and data
        // are read.
        StandInRule.awaitPool();
        assertEquals("2024-05", IssueScreens.text(activity.findViewById(R.id.tv_pie_select_time).getRootView(), R.id.tv_pie_select_time));
        // May 2024: one issue handled, completed and evaluated, none supervised
        assertEquals("[1.0, 1.0, 1.0, 0.0]", values(activity.findViewById(R.id.chart_pie_float)).toString());
    }

    @Test
    public void withTheServerUnreachableTheStatisticsOpenWithAnEmptyTrend() throws Exception {
        // Same check on the leader screen and, below, the classic one, so both load paths report
        // the failure.
        assertUnreachableServerGivesAnEmptyTrend(LdIssueActivity.class);
    }

    @Test
    public void withTheServerUnreachableTheClassicStatisticsTellTheFailureAndOpenWithAnEmptyTrend() throws Exception {
        assertUnreachableServerGivesAnEmptyTrend(IssueActivity.class);
    }

    /** With no server at the port, this statistics screen tells the failure and draws an empty trend. */
    private void assertUnreachableServerGivesAnEmptyTrend(Class<? extends GridActivity> screen) throws Exception {
        standIn.login("lisi", "123456");
        // The static port is set before the screen starts, so its loading requests go to port 1
        // and fail.
        HttpConfing.PORT = "1";
        GridActivity activity = IssueScreens.start(screen, "issueType", "todo");
        StandInRule.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof DisputeStaticFragment);
        StandInRule.awaitPool();
        assertEquals("请求服务器加载数据失败!", IssueScreens.toast());
        // The trend chart still gets data, with zero points, rather than being left without any.
        assertEquals(0, values(activity.findViewById(R.id.lineChartView)).size());
    }

    @Test
    public void aLeaderWhoLeavesTheClassicStatisticsWhileTheTrendLoadsFindsItOnReturn() throws Exception {
        standIn.login("lisi", "123456");
        // the trend's task waits behind this one until the screen has been left
        CountDownLatch hold = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so whatever the screen queues waits behind this
        // blocker; an interrupt is re-flagged rather than swallowed.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        IssueActivity activity = IssueScreens.start(IssueActivity.class, "issueType", "todo");
        // The screen is left before the blocker is released, so the trend load finishes while the
        // screen is away.
        IssueScreens.leave(activity);
        hold.countDown();
        StandInRule.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof DisputeStaticFragment);
        // On return the finished load must show: twelve points, not an empty trend.
        IssueScreens.back(activity);
        StandInRule.awaitPool();
        assertEquals(12, values(activity.findViewById(R.id.lineChartView)).size());
    }

    /**
     * Depth-first walk in child order; a NumberPicker is itself a ViewGroup, so the walk stops at
     * it and its inner views are not searched.
     */
    private static void collect(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void byTypeTheStreetsDrillDownToTheCommunityAndItsIssues() throws Exception {
        LdIssueActivity activity = openStatistics();
        // The menu item starts another screen; its intent is captured, and that screen is then
        // started from it.
        shadowOf(activity).clickMenuItem(R.id.dispute_menu_static);
        Intent started = shadowOf(activity).getNextStartedActivity();
        IssueScreens.leave(activity);
        DisputeTypeStaticActivity types = IssueScreens.start(DisputeTypeStaticActivity.class, started);
        ListView list = ((PullToRefreshListView) types.findViewById(R.id.dispute_statistic_refreshlist)).getRefreshableView();
        // Four streets plus a total row, which sums them: 0 + 1 + 0 + 0 = 1.
        assertEquals("[乐坪街道, 大科街道, 黄泥塘街道, 花山街道, 合计]", cells(list, R.id.tv_dispute_typeId).toString());
        assertEquals("[0, 1, 0, 0, 1]", cells(list, R.id.tv_dispute_addId).toString());
        // the total row's view, recycled for the first street, can be tapped again
        View total = cell(list, "合计", R.id.tv_dispute_typeId);
        // Index of the first DisputeStatistic item, skipping any leading items of other types.
        int first = 0;
        while (!(list.getAdapter().getItem(first) instanceof DisputeStatistic)) {
            first++;
        }
        // The total row's type cell's parent is passed as convertView for the first street, and
        // the type cell it returns must be enabled.
        assertTrue(list.getAdapter().getView(first, (View) total.getParent(), list).findViewById(R.id.tv_dispute_typeId).isEnabled());

        // June 2024, picked in the year-month dialog
        types.findViewById(R.id.tv_disputetype_select_time).performClick();
        DatePickerDialog month = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 5 is June.
        month.updateDate(2024, 5, 1);
        month.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // June 2024 gives 2 under the second street and 2 in total.
        assertEquals("[0, 2, 0, 0, 2]", cells(list, R.id.tv_dispute_addId).toString());

        // Tapping a street's name replaces the rows with its communities plus a total.
        cell(list, "大科街道", R.id.tv_dispute_typeId).performClick();
        assertEquals("[石井社区, 长青社区, 合计]", cells(list, R.id.tv_dispute_typeId).toString());
        // Tapping a community's count, not its name, starts the issue list instead of drilling
        // further.
        cell(list, "长青社区", R.id.tv_dispute_addId).performClick();
        Intent through = shadowOf(types).getNextStartedActivity();
        assertEquals("issue_through", through.getStringExtra("operateType"));
        IssueScreens.leave(types);
        // The issue list started from that intent shows the community's two issues.
        IssueActivity issues = IssueScreens.start(IssueActivity.class, through);
        assertEquals("[商铺拖欠工资, 小区围墙破损]", IssueScreens.subjects(issues).toString());
    }
}
