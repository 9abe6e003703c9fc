/*
 * These Robolectric tests open the classic main frame for zhangsan through WorkScreens and inspect
 * two things: the tab pager and the workbench fragment on its first page. The first test reads the
 * tab strip that shares a parent with the ViewPager, checks the unread marker, and switches pages
 * by clicking a tab. The second test builds region rows and module cells straight from their
 * adapters, taps them, and uses opened to check which activity each tap starts and which Moudle it
 * carries.
 */
package com.aldelin.sgcp.android.activity;

import static com.aldelin.sgcp.android.activity.WorkScreens.idle;
import static com.aldelin.sgcp.android.activity.WorkScreens.page;
import static com.aldelin.sgcp.android.activity.WorkScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.fragment.ContactFragment;
import com.aldelin.sgcp.android.fragment.WorkBenchFragment;
import com.aldelin.sgcp.android.newadapter.MainActivityPagerAdapter;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.CommonVariable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The classic main frame's 工作台 tab: the three-tab home (HomeTabFragment) and its workbench. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void theHomeHasItsThreePagesAndShowsTheUnreadMessagesOnTheInteractionTab() throws Exception {
        GuidanceByTabActivity main = WorkScreens.mainFrame("zhangsan");
        ViewPager pages = WorkScreens.tabs(main);
        // The strip is taken as child 0 of the pager's parent, so this lookup depends on the
        // layout placing the tab strip before the pager in that container.
        LinearLayout strip = (LinearLayout) ((ViewGroup) pages.getParent()).getChildAt(0);
        assertEquals(Arrays.asList("工作台", "互动", "通讯录"), StartScreens.texts(strip));
        // the unread message of zhangsan's inbox
        assertEquals(View.VISIBLE, strip.findViewWithTag(1).getVisibility());

        // a tab opens its page; the contacts are the ones the home loaded
        ((ViewGroup) strip.getChildAt(2)).performClick();
        // The click only queues the page switch on the main looper, so idle must run before
        // getCurrentItem can report 2.
        idle();
        assertEquals(2, pages.getCurrentItem());
        // Position 2 is the third label in the strip, 通讯录, and the adapter hands back the fragment
        // for that position.
        Fragment contacts = ((MainActivityPagerAdapter) pages.getAdapter()).getItem(2);
        assertTrue(contacts instanceof ContactFragment);
        // CONTACTLIST is a static list, so a non-empty size shows that the contacts were loaded
        // while the home was being built.
        assertTrue(CommonVariable.CONTACTLIST.size() > 0);
    }

    /** The cell of that module in that region of the workbench. */
    private static View module(ListView regions, int region, int module) {
        // Each view is built fresh from its adapter with no recycled view, so the cell shows the
        // adapter's data whether or not the ListView or GridView has laid it out; the row is built
        // first, then its grid, then the cell inside that grid.
        View row = regions.getAdapter().getView(region, null, regions);
        GridView grid = (GridView) row.findViewById(R.id.work_bench_moudles);
        return grid.getAdapter().getView(module, null, grid);
    }

    private static Moudle opened(GuidanceByTabActivity main) {
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities,
        // so each call checks a single launch; the Moudle comes from the "moudle" extra.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BasicDataMoudleStatisticsActivity.class.getName(), intent.getComponent().getClassName());
        return (Moudle) intent.getSerializableExtra("moudle");
    }

    @Test
    public void theWorkbenchShowsItsRegionsWithTheToDoCountAndOpensModulesAndSubModules() throws Exception {
        GuidanceByTabActivity main = WorkScreens.mainFrame("zhangsan");
        Fragment bench = ((MainActivityPagerAdapter) WorkScreens.tabs(main).getAdapter()).getItem(0);
        assertTrue(bench instanceof WorkBenchFragment);
        ListView regions = (ListView) bench.getView().findViewById(R.id.work_bench_region);
        // The workbench has three regions; the one at index 1 is named 信息采集.
        assertEquals(3, regions.getAdapter().getCount());
        assertEquals("信息采集", text(regions.getAdapter().getView(1, null, regions), R.id.work_bench_name));
        // the first module of a region carries zhangsan's to-do count
        assertEquals("1", text(module(regions, 0, 0), R.id.moudle_icon_prompt));
        // The second module has no to-do count, so its prompt is GONE rather than showing a zero.
        assertEquals(View.GONE, module(regions, 0, 1).findViewById(R.id.moudle_icon_prompt).getVisibility());

        // This module has no sub-modules, so a tap starts BasicDataMoudleStatisticsActivity
        // directly, and opened checks that launch.
        module(regions, 0, 1).findViewById(R.id.moudle_icon1).performClick();
        assertEquals("民情日志", opened(main).getName());

        // 基础信息 has sub-modules: they open in a dialog
        module(regions, 1, 0).findViewById(R.id.moudle_icon1).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("基础信息", text(dialog.getWindow().getDecorView(), R.id.basic_dialog_title));
        // The sub-module grid is the pager's child 0, the grid of the dialog's first page.
        GridView subModules = (GridView) ((ViewPager) dialog.findViewById(R.id.basic_dialog_pager)).getChildAt(0);
        assertEquals("房屋信息", text(subModules.getAdapter().getView(1, null, subModules), R.id.dialog_moudle_name));
        // Position and id are both 2, the third cell; the Moudle it starts is checked for both its
        // name and the activity class it carries.
        subModules.performItemClick(subModules.getAdapter().getView(2, null, subModules), 2, 2);
        Moudle building = opened(main);
        assertEquals("楼宇管理", building.getName());
        assertEquals(BuildingManagementListActivity.class, building.getmClass());
    }
}
