/*
 * Robolectric tests for DynamicworkActivity, started with a module type and title as the home
 * page's "more" link starts it, reading list titles through the adapter after each load. The list
 * shows ten items at first and fetches the next page when scrolled to its end. The action-bar
 * spinner switches between the own level and the one below, and tapping an item puts
 * DynamicworkDetailFragment in the content frame. Helpers wait for the loads they trigger before
 * titles are read.
 */
package com.aldelin.sgcp.android.activity;

import static com.aldelin.sgcp.android.activity.WorkScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.newadapter.DynamicWorkAdapter;
import com.aldelin.sgcp.android.newfragment.DynamicworkDetailFragment;
import com.aldelin.sgcp.bean.JobContent;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** The home page's "more" of the dynamic work and the info progress: level switch, paged list, detail. */
@RunWith(RobolectricTestRunner.class)
public class DynamicworkTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    private static DynamicworkActivity open(String moduleType, String title) {
        return IssueScreens.start(DynamicworkActivity.class, "moduleType", moduleType, "title", title);
    }

    private static ListView list(DynamicworkActivity activity) {
        // The pull-to-refresh widget wraps the real ListView, which holds the adapter and the item
        // clicks.
        return ((PullToRefreshListView) activity.findViewById(R.id.dynamicwork_list)).getRefreshableView();
    }

    private static List<String> titles(DynamicworkActivity activity) throws Exception {
        // Only JobContent items are read, so rows of other types are left out of the titles.
        return IssueScreens.rows(list(activity), JobContent.class, JobContent::getJobContentTitle);
    }

    /** Picks the level (0 本级, 1 下辖) in the action bar's spinner. */
    private static void level(DynamicworkActivity activity, int position) {
        ((Spinner) activity.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_spinner))
                .setSelection(position);
        // Selecting a position reloads the list; idle lets that reload finish so callers see the
        // new level.
        idle();
    }

    @Test
    public void theWorkIsListedPageByPageByLevelAndAnItemOpensWithItsFiles() throws Exception {
        standIn.login("wangwu", "123456");
        // Twelve jobs added to the server's store; the paging assertions below count them with the
        // rows already there.
        for (int i = 1; i <= 12; i++) {
            JsonObject job = new JsonObject();
            job.addProperty("id", "more" + i);
            job.addProperty("module", "dynamicWork");
            job.addProperty("orgId", "11");
            job.addProperty("jobContentTitle", "走访记录" + i);
            job.addProperty("createDate", "2025-01-" + (10 + i));
            job.add("workFiles", new JsonArray());
            standIn.server().store().table("jobContents").add(job);
        }
        DynamicworkActivity activity = open("dynmaic_work", "辖区动态工作");
        // The first page holds ten items.
        assertEquals(10, titles(activity).size());
        // the user scrolls to the end: the next page
        list(activity).setSelection(9);
        idle();
        List<String> titles = titles(activity);
        // 18 = 6 rows already stored + 12 added; job 1, the earliest created, comes last.
        assertEquals(18, titles.size());
        assertEquals(Arrays.asList("平安创建宣传", "出租房屋登记"), titles.subList(0, 2));
        assertEquals("走访记录1", titles.get(17));

        level(activity, 1);
        // Level 1 shows neither the added jobs nor the level-0 rows.
        assertEquals(Arrays.asList("第一网格走访", "长青社区夜间巡逻"), titles(activity));
        level(activity, 0);
        assertEquals("街道综治例会", titles(activity).get(5));
        ListView list = list(activity);
        // The row view, position and id are all 5, opening that item's detail.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        StandInRule.awaitPool();
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(detail instanceof DynamicworkDetailFragment);
        View view = detail.getView();
        assertEquals("大科街道", ((InputView) view.findViewById(R.id.dynamicwork_org)).getText().toString());
        assertEquals("2025-06-01", ((InputView) view.findViewById(R.id.dynamicwork_edittime)).getText().toString());
        // The attachment view lists a count header and then each file name.
        assertEquals(Arrays.asList("附件(2)", "会议纪要.txt", "签到表.txt"),
                StartScreens.texts(view.findViewById(R.id.dynamicwork_attachment_view)));
        assertEquals("查看动态工作", ((TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.moodlog_title)).getText().toString());
        // the files are fetched as they show
        StandInRule.awaitPool();
        // The fetched file is written under IMAGE_CACHE_PATH by its name and read back as UTF-8.
        assertEquals("街道综治例会纪要", new String(Files.readAllBytes(
                Paths.get(CommonConstant.IMAGE_CACHE_PATH, "会议纪要.txt")), StandardCharsets.UTF_8));
    }

    @Test
    public void backFromAnItemTheListIsLoadedFromTheListPathAgain() throws Exception {
        standIn.login("wangwu", "123456");
        DynamicworkActivity activity = open("dynmaic_work", "辖区动态工作");
        List<String> titles = titles(activity);
        ListView list = list(activity);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StandInRule.awaitPool();
        // Back leaves the detail; the list built again is what the next lines check.
        activity.onBackPressed();
        // the list built again as it comes back loads from the list's path, not the item's
        assertEquals(activity.getString(R.string.action_get_dynamicwork_list),
                ((DynamicWorkAdapter) list(activity).getAdapter()).getAction());
        // Once the rebuilt list's load settles, it shows the same titles as before the item was
        // opened.
        idle();
        assertEquals(titles, titles(activity));
    }

    @Test
    public void theInfoProgressIsListedFromItsOwnPathAtBothLevels() throws Exception {
        standIn.login("wangwu", "123456");
        DynamicworkActivity activity = open("info_progress", "辖区信息化进程");
        // The info progress has its own items at both levels, none shared with the dynamic work.
        assertEquals(Arrays.asList("视频监控联网", "社管平台数据录入"), titles(activity));
        level(activity, 1);
        assertEquals(Arrays.asList("长青社区网格图绘制"), titles(activity));
    }
}
