/*
 * Tests the left organisation drawer of the classic main frame with Robolectric. The drawer lists
 * the current organisation's children, and a clicked row loads that row's children in the
 * background. Each level descended adds one breadcrumb to the static
 * UnSerialVariable.ORGLINEARLAYOUT, and clicking a crumb returns to the root. Because of this, the
 * tests wait on the visible label or list state rather than asserting right after a click. The
 * last test checks that a crumb added by a destroyed screen does not keep that screen alive and
 * still works on the new one.
 */
package com.aldelin.sgcp.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.android.activity.StartScreens;
import com.aldelin.sgcp.android.activity.WorkScreens;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.http.HttpConfing;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The left organisation drawer of every GridActivity screen, here the classic main frame's. */
@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Casts each adapter item to Organization and collects its name in adapter order, so the
     * list's toString gives the "[a, b, c]" form the assertions compare against.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Organization) list.getAdapter().getItem(i)).getOrgName());
        }
        return names;
    }

    /**
     * Builds the row view straight from the adapter, with no recycled view, and clicks it, so the
     * row's click handler runs without any list layout or scrolling; the position must be below
     * the adapter count.
     */
    private static void clickRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void drawerListsTheChildrenAndSwitchesToOneAndBack() throws Exception {
        GridActivity activity = WorkScreens.mainFrame("lisi");
        activity.switchLeftView();
        final TextView current = (TextView) activity.findViewById(R.id.left_select_current_org);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.left_list)).getRefreshableView();
        assertEquals("当前：娄星区", current.getText().toString());
        assertEquals("[大科街道, 黄泥塘街道, 花山街道, 乐坪街道]", names(list).toString());

        // Touching the letter "L" moves the list selection to position 3, the last of the four
        // entries.
        activity.onLetterTouch("L", 12);
        assertEquals(3, list.getSelectedItemPosition());

        clickRow(list, 0);
        // The children load in the background, so the test waits for the label to change before it
        // reads the list; after the switch, the shared current-org id becomes "11".
        StandInRule.await(() -> current.getText().toString().equals("当前：大科街道"));
        assertEquals("[长青社区, 石井社区]", names(list).toString());
        assertEquals("11", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
        assertTrue(list.isEnabled());
        // The breadcrumb strip is a static layout shared by screens, holding one crumb per level
        // descended, here one.
        LinearLayout breadcrumbs = UnSerialVariable.ORGLINEARLAYOUT;
        assertEquals(1, breadcrumbs.getChildCount());
        TextView crumb = (TextView) breadcrumbs.getChildAt(0).findViewById(R.id.select_current_org_line);
        assertEquals("大科街道", crumb.getText().toString());

        // Clicking the only crumb goes back to the root: the label returns, the four entries
        // return and the strip is emptied.
        crumb.performClick();
        StandInRule.await(() -> current.getText().toString().equals("当前：娄星区"));
        assertEquals(4, names(list).size());
        assertEquals(0, breadcrumbs.getChildCount());
    }

    @Test
    public void aFailedFetchOfTheChildrenEndsTheRefreshAndEnablesTheList() throws Exception {
        GridActivity activity = WorkScreens.mainFrame("lisi");
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.left_list)).getRefreshableView();
        // After the port changes, the row click's fetch is expected to fail.
        HttpConfing.PORT = "1";

        clickRow(list, 0);
        // The list is disabled as soon as the fetch starts and is re-enabled only when the fetch
        // ends; a failed fetch still re-enables it and leaves the four entries in place.
        assertFalse(list.isEnabled());
        StandInRule.await(() -> list.isEnabled());
        assertEquals(4, names(list).size());
    }

    @Test
    public void aRotatedScreenIsNotKeptByTheBreadcrumbItAddedAndTheCrumbStillLeadsBack() throws Exception {
        LoginActivity login = StartScreens.signedIn(LoginActivity.class, "lisi", "123456");
        // The tab screen is built from the intent the login screen started, and setup drives it
        // through create, start and resume.
        ActivityController<GuidanceByTabActivity> screen = Robolectric.buildActivity(GuidanceByTabActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        clickRow(((PullToRefreshListView) screen.get().findViewById(R.id.left_list)).getRefreshableView(), 0);
        // The test waits for the crumb and then for the background pool, so no pending task still
        // holds the first screen when its weak reference is taken.
        StandInRule.await(() -> UnSerialVariable.ORGLINEARLAYOUT.getChildCount() == 1);
        StandInRule.awaitPool();
        WeakReference<GridActivity> first = new WeakReference<GridActivity>(screen.get());

        // recreate destroys this instance and builds a new one, as a rotation does.
        screen.recreate();
        StandInRule.awaitPool();
        // Robolectric itself keeps every dialog shown, with its screen, until the test ends.
        ShadowDialog.reset();
        // Runs up to 20 collections with 50 ms pauses, about one second in all, and stops early
        // once the reference clears.
        for (int i = 0; i < 20 && first.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(first.get());
        final TextView current = (TextView) screen.get().findViewById(R.id.left_select_current_org);
        // The crumb that the destroyed screen added still has to take the new screen back to the
        // root organisation.
        UnSerialVariable.ORGLINEARLAYOUT.getChildAt(0).findViewById(R.id.select_current_org_line).performClick();
        StandInRule.await(() -> current.getText().toString().equals("当前：娄星区"));
    }
}
