/*
 * Drives RoutinePatrolActivity under Robolectric as user zhangsan. It reads the patrol list
 * through its adapter and checks what the activity writes into the rule's server store. The
 * helpers chain together: open logs in and opens the module, list and patrols read the rows, and
 * form waits for the add fragment in content_frame. startPatrol and endPatrol press the same
 * start_patrol button, which first starts a patrol and then ends it. Location tracking runs as a
 * started service, so most tests check the recorded start and stop intents; one test runs the
 * service itself with Robolectric's ServiceController.
 */
package com.aldelin.sgcp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldelin.sgcp.Devices;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.beans.GridInspection;
import com.aldelin.sgcp.android.fragment.RoutinePatrolAddFragment;
import com.aldelin.sgcp.android.service.LocationService;
import com.aldelin.sgcp.android.service.LocationServiceTest;
import com.aldelin.sgcp.android.util.GpsUtil;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The daily patrol (日常巡查), started as the module grid starts RoutinePatrolActivity. */
@RunWith(RobolectricTestRunner.class)
public class RoutinePatrolActivityTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Logging in comes first so that the list the module loads on opening is zhangsan's.
     */
    private RoutinePatrolActivity open() throws Exception {
        standIn.login("zhangsan", "123456");
        return ServiceScreens.openModule(RoutinePatrolActivity.class);
    }

    private static ListView list(RoutinePatrolActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.evaluation_list)).getRefreshableView();
    }

    /** What the patrols the list shows were about. */
    private static List<String> patrols(RoutinePatrolActivity activity) throws Exception {
        return IssueScreens.rows(list(activity), GridInspection.class, GridInspection::getDescription);
    }

    /**
     * Builds a fresh row view through the adapter at the index of the matching description, so the
     * description must be listed, since indexOf gives -1 when it is missing.
     */
    private static View row(RoutinePatrolActivity activity, String description) throws Exception {
        ListView list = list(activity);
        return list.getAdapter().getView(patrols(activity).indexOf(description), null, list);
    }

    private static View form(RoutinePatrolActivity activity) {
        // Polls until content_frame holds a RoutinePatrolAddFragment, so the returned view is the
        // add form and not whatever the frame held before the click.
        StandInRule.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof RoutinePatrolAddFragment);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Starts a patrol (the confirm dialog's OK); returns the start of the location service it asked for. */
    private static Intent startPatrol(RoutinePatrolActivity activity) {
        activity.findViewById(R.id.start_patrol).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // This is null when the confirm started no service; callers use the intent to build the
        // service or to compare its component with the stopped one.
        return shadowOf(activity).getNextStartedService();
    }

    /** Ends the patrol: the patrol form comes up; writes it and sends it (abnormal: position 1). */
    private static void endPatrol(RoutinePatrolActivity activity, String description, int abnormal) throws Exception {
        // With a patrol running, the same button ends it and brings up the form instead of the
        // confirm dialog.
        activity.findViewById(R.id.start_patrol).performClick();
        View form = form(activity);
        // Idling the main looper lets the form settle before its fields are written.
        shadowOf(Looper.getMainLooper()).idle();
        ((InputViewWithRecorder) form.findViewById(R.id.patrol_content)).setText(description);
        // (Robolectric's setSelection(int) tells the listener of no row view; a pick from the list lays one out)
        ((Spinner) form.findViewById(R.id.whether_abnormal)).setSelection(abnormal, false);
        // This idle delivers the selection to the spinner's listener before end_patrol is pressed,
        // so the abnormal choice is part of what gets sent.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.end_patrol).performClick();
        // Sending runs on the background pool, and waiting for it means the store and any toast
        // are settled when the caller checks them.
        StandInRule.awaitPool();
    }

    @Test
    public void listsMyPatrolsAndSearchesThemByDateOverSeveralPages() throws Exception {
        // Adds eleven patrols for June 1 to 11, ids 701 to 711, all for u3, the user these screens
        // show as 张三. With zhangsan's two existing patrols this makes 13, more than the first page
        // of 10 holds.
        for (int day = 1; day <= 11; day++) {
            JsonObject patrol = new JsonObject();
            patrol.addProperty("id", String.valueOf(700 + day));
            patrol.addProperty("userId", "u3");
            // The user object is copied from stored patrol 871, so each new row carries the same
            // nested user as a seeded one.
            patrol.add("user", standIn.server().store().find("gridInspections", "id", "871").get("user"));
            // Zero-padded days keep the "yyyy-MM-dd HH:mm:ss" form, e.g. day 2 gives "2024-06-02
            // 09:00:00".
            patrol.addProperty("startDate", String.format("2024-06-%02d 09:00:00", day));
            patrol.addProperty("endDate", String.format("2024-06-%02d 10:00:00", day));
            patrol.addProperty("description", "六月巡查" + day);
            standIn.server().store().table("gridInspections").add(patrol);
        }
        RoutinePatrolActivity activity = open();
        // The first page holds 10 rows while the count label reports all 13.
        assertEquals(10, patrols(activity).size());
        assertEquals("合计13条", ((TextView) activity.findViewById(R.id.patrol_count)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.patrol_menu_search);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The range 2024-06-02 to 2024-06-30 matches days 2 to 11, exactly 10 patrols, so the
        // first searched page is full.
        IssueScreens.tap(dialog, R.id.interview_startime);
        Devices.pickDate("2024-06-02");
        IssueScreens.tap(dialog, R.id.interview_endtime);
        Devices.pickDate("2024-06-30");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(10, patrols(activity).size());
        // the list's end shows: the next page keeps the dates
        PullToRefreshListView.InternalListView list = (PullToRefreshListView.InternalListView) list(activity);
        // With firstVisible 0, visibleCount 10 and totalCount 10 the last row is on screen, which
        // asks for the next page.
        list.onScroll(list, 0, 10, 10);
        List<String> found = patrols(activity);
        // Still 10 rows, newest first from day 11 down to day 2; a next page that had lost the
        // dates would also bring day 1.
        assertEquals(10, found.size());
        assertEquals("六月巡查11", found.get(0));
        assertEquals("六月巡查2", found.get(9));
    }

    @Test
    public void editsAPatrolRecordAndDeletesAnother() throws Exception {
        RoutinePatrolActivity activity = open();
        // These are zhangsan's two seeded patrols, in list order.
        assertEquals("[巡查沿街商铺, 巡查长青小区，消防通道畅通]", patrols(activity).toString());
        row(activity, "巡查沿街商铺").findViewById(R.id.patrolEdit).performClick();
        View form = form(activity);
        // The edit form shows the stored start time of the patrol being edited.
        assertEquals("2024-05-08 15:00:40", ((InputView) form.findViewById(R.id.patrol_time)).getText());
        ((InputViewWithRecorder) form.findViewById(R.id.patrol_content)).setText("巡查沿街商铺，占道经营已劝离");
        form.findViewById(R.id.end_patrol).performClick();
        StandInRule.awaitPool();
        assertEquals("修改成功！", IssueScreens.toast());
        // The edited description replaces the old one and the row keeps its position.
        assertEquals("[巡查沿街商铺，占道经营已劝离, 巡查长青小区，消防通道畅通]", patrols(activity).toString());

        row(activity, "巡查长青小区，消防通道畅通").findViewById(R.id.patrol_delete).performClick();
        // Deleting asks for confirmation first, and the positive button sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInRule.awaitPool();
        assertEquals("删除成功", IssueScreens.toast());
        assertEquals("[巡查沿街商铺，占道经营已劝离]", patrols(activity).toString());
        // The table drops to one row, so the delete reached the store and not only the list.
        assertEquals(1, standIn.server().store().table("gridInspections").size());
    }

    @Test
    public void aPatrolRecordsTheFootprintsOfTheGpsAndIsWrittenWhenItEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions and an enabled GPS provider are set up before any location is
        // simulated.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the main frame listens to the GPS (LdGuidanceByTabActivity); the device has a fix
        GpsUtil.getInstance().register(app, 1000, 0, null);
        // With GpsUtil registered, the simulated fix has a listener in the app; the finally block
        // unregisters it so the registration does not carry into later tests.
        try {
            // The fix at 27.7, 112.0 is the one expected later as the first footprint.
            shadowOf(manager).simulateLocation(LocationServiceTest.gpsFix(27.7, 112.0));
            RoutinePatrolActivity activity = open();
            patrols(activity);
            Intent start = startPatrol(activity);
            // The started intent carries action LOCATION_SERVICE, and the button switches to its
            // end-patrol label.
            assertEquals("LOCATION_SERVICE", start.getAction());
            assertEquals("结束巡查", ((TextView) activity.findViewById(R.id.start_patrol)).getText().toString());
            // the system runs the service the patrol asked for
            ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start)
                    .create().startCommand(0, 1);
            // Once the "locationList" key of the "location_list" preferences is set, the service
            // has written a location, so the patrol has a footprint before it ends.
            StandInRule.await(() -> app.getSharedPreferences("location_list", Context.MODE_PRIVATE)
                    .getString("locationList", null) != null);

            activity.findViewById(R.id.start_patrol).performClick();
            // Ending stops the same service component that was started; the controller is then
            // destroyed by hand, because a recorded stop does not end a service built with
            // Robolectric.
            assertEquals(start.getComponent(), shadowOf(activity).getNextStoppedService().getComponent());
            service.destroy();
            View form = form(activity);
            // The name field is filled from the logged-in user.
            assertEquals("张三", ((InputView) form.findViewById(R.id.patrol_name)).getText());
            ((InputViewWithRecorder) form.findViewById(R.id.patrol_content)).setText("巡查长青路，路灯正常");
            form.findViewById(R.id.end_patrol).performClick();
            StandInRule.awaitPool();
            assertEquals("[巡查长青路，路灯正常, 巡查沿街商铺, 巡查长青小区，消防通道畅通]", patrols(activity).toString());
            assertEquals("开始巡查", ((TextView) activity.findViewById(R.id.start_patrol)).getText().toString());

            JsonObject patrol = standIn.server().store().find("gridInspections", "description", "巡查长青路，路灯正常");
            // The spinner was left at its default, so the patrol is stored as not abnormal.
            assertEquals(false, patrol.get("haveFindAbnormal").getAsBoolean());
            JsonArray footprints = patrol.getAsJsonArray("footprints");
            assertEquals("27.7|112.0", footprints.get(0).getAsJsonObject().get("lat").getAsString() + "|"
                    + footprints.get(0).getAsJsonObject().get("lon").getAsString());
            // Dates in "yyyy-MM-dd HH:mm:ss" sort the same as text and as time, so this string
            // comparison checks that the patrol ended no earlier than it started.
            assertTrue(patrol.get("startDate").getAsString().compareTo(patrol.get("endDate").getAsString()) <= 0);
        } finally {
            GpsUtil.getInstance().unregister();
        }
    }

    @Test
    public void aPatrolKeepsTrackingWhenItsScreenIsClosedAndStopsWhenItIsEndedLater() throws Exception {
        RoutinePatrolActivity activity = open();
        patrols(activity);
        Intent start = startPatrol(activity);
        // Pausing, stopping and destroying the screen must not stop the service, so the
        // stopped-service queue stays empty.
        IssueScreens.controller(activity).pause().stop().destroy();
        assertNull(shadowOf(activity).getNextStoppedService());
        // A fresh activity still shows the end-patrol label, so the running patrol is known
        // without the first screen.
        RoutinePatrolActivity again = ServiceScreens.openModule(RoutinePatrolActivity.class);
        assertEquals("结束巡查", ((TextView) again.findViewById(R.id.start_patrol)).getText().toString());
        again.findViewById(R.id.start_patrol).performClick();
        // Ending from the new screen stops the same service component the first screen started.
        assertEquals(start.getComponent(), shadowOf(again).getNextStoppedService().getComponent());
    }

    @Test
    public void aPatrolWithAnAbnormalityGoesOnToReportAnIssue() throws Exception {
        RoutinePatrolActivity activity = open();
        patrols(activity);
        startPatrol(activity);
        // Position 1 of whether_abnormal marks the patrol abnormal; sending it finishes the patrol
        // screen and stores haveFindAbnormal as true.
        endPatrol(activity, "长青路路灯损坏", 1);
        assertTrue(activity.isFinishing());
        assertTrue(standIn.server().store().find("gridInspections", "description", "长青路路灯损坏")
                .get("haveFindAbnormal").getAsBoolean());

        // the finishing patrol screen pauses before the issue screen it started comes up
        IssueScreens.leave(activity);
        // The next started activity is the issue form the patrol screen launched, and the report
        // is filled in and submitted from there.
        LdIssueActivity issue = IssueScreens.start(LdIssueActivity.class, shadowOf(activity).getNextStartedActivity());
        View form = issue.findViewById(R.id.issue_name).getRootView();
        IssueScreens.fillForm(issue, form, "长青路路灯损坏", "邻里纠纷");
        issue.getSupportActionBar().getCustomView().findViewById(R.id.moodlog_addId).performClick();
        StandInRule.awaitPool();
        assertEquals("提交成功！", IssueScreens.toast());
        // Exactly one issue carries the patrol's description as its subject, so the report was
        // stored once.
        assertEquals(1, standIn.server().store().where("issues",
                i -> i.get("subject").getAsString().equals("长青路路灯损坏")).size());
    }
}
