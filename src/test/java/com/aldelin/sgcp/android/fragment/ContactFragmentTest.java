/*
 * Drives the contact page, the third page of the main frame's second tab, through the WorkScreens
 * and MsgScreens helpers. The test moves between org levels with the previous and next buttons,
 * jumps through the list by letter, waits for a header picture to be fetched and shown, filters by
 * text, dials a row's number, and picks an org in the drawer. Each step is checked by the list's
 * names, read back as one bracketed string.
 */
package com.aldelin.sgcp.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.MsgScreens;
import com.aldelin.sgcp.android.activity.WorkScreens;
import com.aldelin.sgcp.android.newadapter.MainActivityPagerAdapter;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The classic contact directory: the 通讯录 page of the main frame's 工作台 tab, under its org drawer. */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void levelsFilterLettersHeaderPicturesAndDial() throws Exception {
        GuidanceByTabActivity activity = WorkScreens.mainFrame("wangwu");
        ViewPager tabs = WorkScreens.tabs(activity);
        tabs.setCurrentItem(2);
        // The adapter's getItem(2) is the fragment behind the page just selected.
        ContactFragment fragment = (ContactFragment) ((MainActivityPagerAdapter) tabs.getAdapter()).getItem(2);
        ListView list = (ListView) activity.findViewById(R.id.contacts_list);
        MsgScreens.awaitNames(list, "[冯八, 钱七, 王五]");

        activity.findViewById(R.id.next_commId).performClick();
        MsgScreens.awaitNames(list, "[陈明, 郭敏, 黄磊, 胡军, 刘芳, 马超, 孙丽, 吴刚, 徐静, 杨洋, 周婷, 朱红]");
        // In the sorted list, the first name whose reading starts with L is the fifth one, so
        // touching "L" selects position 4.
        fragment.onLetterTouch("L", 0);
        assertEquals(4, list.getSelectedItemPosition());
        assertEquals("L", ((TextView) activity.findViewById(R.id.letter_text)).getText().toString());

        // 陈明's header picture is fetched once into the picture folder, then shown from there
        File header = new File(CommonConstant.IMAGE_PATH + "chenming.png");
        MsgScreens.layout(list);
        // The first wait is for the file to have bytes. The second lays out the list again until
        // the ImageView tagged with the file's path holds a 48-pixel-wide bitmap.
        StandInRule.await(() -> header.length() > 0);
        StandInRule.await(() -> {
            MsgScreens.layout(list);
            return list.findViewWithTag(header.getPath()) != null
                    && ((ImageView) list.findViewWithTag(header.getPath())).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) list.findViewWithTag(header.getPath())).getDrawable())
                            .getBitmap().getWidth() == 48;
        });

        TextView filter = (TextView) activity.findViewById(R.id.filter_edit);
        // "h" keeps the two names whose reading starts with h, while a Chinese character matches
        // by character.
        filter.setText("h");
        assertEquals("[黄磊, 胡军]", MsgScreens.names(list));
        filter.setText("刘");
        assertEquals("[刘芳]", MsgScreens.names(list));
        MsgScreens.layout(list);
        // After the filter, one row is left; its call button starts ACTION_DIAL with that
        // contact's tel: URI.
        list.getChildAt(0).findViewById(R.id.action_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000008", dial.getDataString());

        activity.findViewById(R.id.pre_commId).performClick();
        MsgScreens.awaitNames(list, "[邓九, 李四]");

        // on the lower tab, closing the drawer on another org lists the level below that org
        activity.findViewById(R.id.next_commId).performClick();
        MsgScreens.awaitNames(list, "[陈明, 郭敏, 黄磊, 胡军, 刘芳, 马超, 孙丽, 吴刚, 徐静, 杨洋, 周婷, 朱红]");
        // The drawer opens and closes without animation (false); the test waits for the first org,
        // id "111", to become current before closing the drawer.
        activity.getContentLayout().openDrawer(GravityCompat.START, false);
        ListView orgs = ((PullToRefreshListView) activity.findViewById(R.id.left_list)).getRefreshableView();
        orgs.getAdapter().getView(0, null, orgs).performClick();
        StandInRule.await(() -> "111".equals(CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));
        activity.getContentLayout().closeDrawer(GravityCompat.START, false);
        MsgScreens.awaitNames(list, "[张三]");
        // The next button stays enabled after the drawer pick.
        assertTrue(activity.findViewById(R.id.next_commId).isEnabled());
    }
}
