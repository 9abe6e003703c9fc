/*
 * Opens the contact directory through the convenience tab of the main frame, then checks moving
 * between levels, paging, search, pull-to-refresh, dialing and messaging. Pages load on AsyncTask
 * threads, so checks poll the adapter's names until they equal the expected list. Rows are found
 * among the laid-out children by nickname. Some tests add users to the server store's users table,
 * and those users appear after the list reloads. StartScreens.logout runs after every test.
 */
package com.aldelin.sgcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The contact directory, opened from the convenience page (LdConvenientFragment). */
@RunWith(RobolectricTestRunner.class)
public class LdContactionActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @After
    public void endPush() throws InterruptedException {
        StartScreens.logout();
    }

    /** The user logs in on the Ld main frame and taps the convenience page's contacts row. */
    private static LdContactionActivity open(String user) {
        // Location permission is granted before the main frame is built.
        StartScreens.grantLocation();
        return StartScreens.open(StartScreens.mainFrame(user), R.id.rb_tab_convenient, "通讯录",
                LdContactionActivity.class);
    }

    public static ListView list(LdContactionActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.contacts_list)).getRefreshableView();
    }

    public static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // When the list has header views, its adapter is a HeaderViewListAdapter; unwrapping it
        // keeps the indexes on contact items only.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item must be a ContactMobileManage, or the cast throws.
            names.add(((ContactMobileManage) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** Waits until the list shows these names (pages load on AsyncTask threads). */
    public static void awaitNames(ListView list, String expected) {
        // Compares the List's toString form, so expected must be written like "[A, B]", with a
        // comma and a space between names.
        StandInRule.await(() -> names(list).toString().equals(expected));
    }

    /** The shown row of that contact. */
    public static View row(ListView list, String name) {
        // Only children that are currently laid out are searched, unlike names(), so a contact
        // that has scrolled off screen gives the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nick = (TextView) list.getChildAt(i).findViewById(R.id.contacts_item_nick);
            if (nick != null && nick.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * A synthetic drag: down at y=10, moves to y=100 and then y=400 within 150 ms, and up at
     * y=400. The test then expects the new contact to appear, so this 390-pixel pull must start a
     * refresh.
     */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void levelsPageSearchRefreshDialAndMessage() {
        LdContactionActivity activity = open("wangwu");
        ListView list = list(activity);
        awaitNames(list, "[王五, 钱七, 冯八]");

        // The next-level list fills a first page of 10 names. Selecting position 9, its last row,
        // loads a second page that adds 2 more, for 12 in all.
        activity.findViewById(R.id.next_commId).performClick();
        awaitNames(list, "[陈明, 刘芳, 杨洋, 黄磊, 周婷, 吴刚, 徐静, 孙丽, 马超, 朱红]");
        list.setSelection(9);
        awaitNames(list, "[陈明, 刘芳, 杨洋, 黄磊, 周婷, 吴刚, 徐静, 孙丽, 马超, 朱红, 胡军, 郭敏]");

        // The previous-level button shows a list different from the one the screen opened with.
        activity.findViewById(R.id.pre_commId).performClick();
        awaitNames(list, "[李四, 邓九]");

        SearchView search = (SearchView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.contact_searview);
        // The query is submitted with spaces around it, and it still matches.
        search.setQuery(" 刘 ", true);
        awaitNames(list, "[刘芳]");
        JsonObject user = new JsonObject();
        user.addProperty("id", "u99");
        user.addProperty("name", "刘洋");
        user.addProperty("mobile", "13900000099");
        user.addProperty("orgId", "112");
        // The user is added after the search, so only the pull below can bring it into the list.
        standIn.server().store().table("users").add(user);
        // The gesture goes to the list's parent, the pull-to-refresh container. The refreshed list
        // keeps the search and now holds both matches.
        pull((View) list.getParent());
        awaitNames(list, "[刘芳, 刘洋]");

        row(list, "刘芳").findViewById(R.id.action_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's tel: URI carries the contact's mobile number from the store.
        assertEquals("tel:13900000008", dial.getDataString());
        row(list, "刘洋").findViewById(R.id.action_message).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000099", sms.getDataString());
    }

    @Test
    public void callingAContactWithoutAMobileDoesNothing() {
        // This user is stored without a mobile field.
        JsonObject user = new JsonObject();
        user.addProperty("id", "u98");
        user.addProperty("name", "赵六");
        user.addProperty("orgId", "1111");
        standIn.server().store().table("users").add(user);
        LdContactionActivity activity = open("zhangsan");
        ListView list = list(activity);
        awaitNames(list, "[张三, 赵六]");
        row(list, "赵六").findViewById(R.id.btn_video_call).performClick();
        row(list, "赵六").findViewById(R.id.btn_audio_call).performClick();
        // Neither call button starts any activity for a contact without a mobile number.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aGridHasNoLowerLevel() {
        LdContactionActivity activity = open("zhangsan");
        ListView list = list(activity);
        awaitNames(list, "[张三]");
        View next = activity.findViewById(R.id.next_commId);
        // At a grid there is no lower level, so the next-level button is both disabled and not
        // clickable.
        assertFalse(next.isEnabled());
        assertFalse(next.isClickable());
    }
}
