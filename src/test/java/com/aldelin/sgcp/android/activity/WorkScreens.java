package com.aldelin.sgcp.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.fragment.HomeTabFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.newadapter.MainActivityPagerAdapter;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/** Test support for the home screens: the classic main frame and its pages. */
public class WorkScreens {

    /** Logs the user in on the classic login screen and opens the main frame it asks for, its pages loaded. */
    public static GuidanceByTabActivity mainFrame(String user) throws Exception {
        GuidanceByTabActivity main = StartScreens.follow(StartScreens.signedIn(LoginActivity.class, user, "123456"),
                GuidanceByTabActivity.class);
        StandInRule.awaitPool();
        return main;
    }

    /** The main frame's 工作台 tab (HomeTabFragment): its pager of workbench, interaction and contacts. */
    public static ViewPager tabs(GuidanceByTabActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewPagerId)).setCurrentItem(1);
        StandInRule.awaitPool();
        HomeTabFragment home = (HomeTabFragment) page(main, 1);
        LinearLayout host = (LinearLayout) home.getView().findViewById(R.id.llTabSwipPager);
        return (ViewPager) ((ViewGroup) host.getChildAt(0)).getChildAt(1);
    }

    /** The main frame's page at that tab (the pager's own fragment). */
    static Fragment page(GuidanceByTabActivity main, int tab) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPagerId);
        return ((MainActivityPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    /** The texts of a list's rows (each row a text view, or holding one first). */
    static List<String> lines(ListView list) {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add(StartScreens.texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return lines;
    }

    /** The user picks that org in the drawer's list and closes the drawer. */
    static void pickOrg(GridActivity activity, String name) {
        ListView orgs = ((PullToRefreshListView) activity.findViewById(R.id.left_list)).getRefreshableView();
        for (int i = 0; i < orgs.getAdapter().getCount(); i++) {
            if (((Organization) orgs.getAdapter().getItem(i)).getOrgName().equals(name)) {
                orgs.getAdapter().getView(i, null, orgs).performClick();
            }
        }
        StandInRule.await(() -> text(activity, R.id.left_select_current_org).equals("当前：" + name));
        IssueScreens.closeDrawer(activity);
    }

    static String text(GridActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
