package com.aldelin.sgcp.android.activity;

import static com.aldelin.sgcp.android.activity.WorkScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.widget.StatisticsView;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** The person statistics (PersonStatisticsActivity): today's pie, other months, then the module frame. */
@RunWith(RobolectricTestRunner.class)
public class PersonStatisticsTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /** A person of zhangsan's grid, registered at that time. */
    private void person(String type, Calendar registered) {
        JsonObject person = new JsonObject();
        // nextId keeps each seeded record's id distinct from those already in the store.
        person.addProperty("id", standIn.server().store().nextId());
        person.addProperty("orgId", "1111");
        person.addProperty("populationType", type);
        // The store keeps createDate as text in this pattern; the screen counts the record in the
        // month of this date.
        person.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(registered.getTime()));
        standIn.server().store().table("populations").add(person);
    }

    private PersonStatisticsActivity open() throws Exception {
        standIn.login("zhangsan", "123456");
        // The login must come first, since the screen's request needs the logged-in session.
        PersonStatisticsActivity activity = IssueScreens.start(PersonStatisticsActivity.class);
        StandInRule.awaitPool();
        return activity;
    }

    private static StatisticsView pie(PersonStatisticsActivity activity) {
        // The pie is the root view of the fragment that the screen puts in content_frame.
        return (StatisticsView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static void click(StatisticsView pie, int id) throws Exception {
        pie.findViewById(id).performClick();
        StandInRule.awaitPool();
    }

    private static float[] sorted(float[] items) {
        // Sorts a clone so that the array from getItems keeps its own order, which the month test
        // reads by position.
        float[] copy = items.clone();
        Arrays.sort(copy);
        return copy;
    }

    @Test
    public void todaysPieChangesWithTheMonthAndGoesOnToTheModuleFrame() throws Exception {
        Calendar now = Calendar.getInstance();
        person("户籍人口", now);
        person("流动人口", now);
        Calendar lastMonth = Calendar.getInstance();
        // Starting from day 1 makes the result the first day of the previous month, whatever
        // today's date is.
        lastMonth.set(Calendar.DATE, 1);
        lastMonth.add(Calendar.MONTH, -1);
        person("境外人员", lastMonth);
        person("境外人员", lastMonth);
        person("未落户人员", lastMonth);
        StatisticsView pie = pie(open());
        assertEquals(2, pie.getTotal());
        // Two records this month give a total of 2; two of the four slice types hold one each,
        // which is 50%, and the other two are 0.
        assertTrue(Arrays.equals(new float[]{0, 0, 50, 50}, sorted(pie.getItems())));

        click(pie, R.id.last);
        assertEquals(3, pie.getTotal());
        float shown = pie.getItems()[0];
        // Last month holds three records of two types, so the sorted percentages are about [0, 0,
        // 33.33, 66.67], and index 2 is 100/3.
        assertEquals(100f / 3, sorted(pie.getItems())[2], 0.01);
        // the picked slice's text follows the new month
        assertEquals("所占比例 " + shown + "%\n人数：" + (int) (3 * shown / 100) + "条",
                ((TextView) pie.findViewById(R.id.text_item_info)).getText().toString());
    }

    @Test
    public void dontShowAgainGoesOnToTheModuleFrameNowAndFromThenOn() throws Exception {
        PersonStatisticsActivity activity = open();
        // This button finishes the statistics screen and starts the module frame.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_noshow).performClick();
        assertTrue(activity.isFinishing());
        GuidanceActivity frame = StartScreens.follow(activity, GuidanceActivity.class);
        assertEquals("信息采集", WorkScreens.text(frame.getSupportActionBar().getCustomView(), R.id.guidance_title));
        // its home: the info-acquisition modules, a page of the module grid
        ViewPager pages = (ViewPager) frame.getSupportFragmentManager().findFragmentByTag("homefragment").getView();
        GridView modules = (GridView) pages.getChildAt(0);
        assertEquals("民情日志", ((Moudle) modules.getAdapter().getItem(1)).getName());
        // Passes a real row view from the adapter because the frame's click handler gets the
        // module at position 1.
        modules.performItemClick(modules.getAdapter().getView(1, null, modules), 1, 1);
        Intent open = shadowOf(frame).getNextStartedActivity();
        assertEquals(BasicDataMoudleStatisticsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("民情日志", ((Moudle) open.getSerializableExtra("moudle")).getName());

        // A new start finishes at once and forwards to the module frame, so the dont-show-again
        // choice persisted.
        PersonStatisticsActivity again = IssueScreens.start(PersonStatisticsActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(GuidanceActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Shows the month that many months back by the arrows (the pie shows at most a year back). */
    @Test
    public void decemberCountsToTheNewYearAndTheArrowsStopAYearBack() throws Exception {
        Calendar december = Calendar.getInstance();
        // Number of months back to the latest December. It is 0 in December; otherwise it is
        // MONTH+1. In March, MONTH is 2, so back is 3 and the target is December of last year.
        int back = december.get(Calendar.MONTH) == Calendar.DECEMBER ? 0 : december.get(Calendar.MONTH) + 1;
        december.add(Calendar.MONTH, -back);
        // Day 31 puts the record on the last day of that December, which is still counted in
        // December.
        december.set(Calendar.DATE, 31);
        person("户籍人口", december);
        StatisticsView pie = pie(open());
        // If it is December now, last then next returns to the current month. Otherwise last is
        // tapped back times in all; in March that is 1+2=3 taps.
        click(pie, R.id.last);
        if (back == 0) {
            click(pie, R.id.next);
        } else {
            for (int i = 1; i < back; i++) {
                click(pie, R.id.last);
            }
        }
        assertEquals(1, pie.getTotal());

        // Taps back further until the shown month is 12 months behind; in March that is 12-3=9
        // more, and none of them shows a tip.
        for (int i = back; i < 12; i++) {
            click(pie, R.id.last);
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        // A 13th month back is refused with the one-year tip.
        click(pie, R.id.last);
        assertEquals("只能查询一年内的数据哦!", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the pie at that angle (90 is the bottom). */
    private static void tap(View chart, double degrees) {
        // Targets a point a quarter of the size away from the center. Screen y grows downward, so
        // 90 degrees is the bottom and 270 is the top.
        float x = chart.getWidth() / 2f + (float) Math.cos(Math.toRadians(degrees)) * chart.getWidth() / 4f;
        float y = chart.getHeight() / 2f + (float) Math.sin(Math.toRadians(degrees)) * chart.getHeight() / 4f;
        // Only an ACTION_UP is sent, and that alone selects the slice under the point.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theSliceTappedLastEndsFacingDown() throws Exception {
        Calendar now = Calendar.getInstance();
        // Three records of one type and one of another give two slices, of 75% and 25%.
        person("户籍人口", now);
        person("户籍人口", now);
        person("户籍人口", now);
        person("流动人口", now);
        StatisticsView pie = pie(open());
        View chart = pie.findViewById(R.id.parbar_view);
        TextView info = (TextView) pie.findViewById(R.id.text_item_info);
        // Idles one second so the chart's animation settles before each tap is judged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(chart, 90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String bottom = info.getText().toString();
        // the top slice starts turning down, but the bottom one is tapped again before it is there
        tap(chart, 270);
        tap(chart, 90);
        // The quick second tap keeps the bottom slice's text, even though the top slice had
        // started to turn.
        assertEquals(bottom, info.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(chart, 90);
        // After the animation settles, the bottom slice is still the one facing down, so the info
        // text is unchanged.
        assertEquals(bottom, info.getText().toString());
    }
}
