/*
 * Tests the background LocationService that the Ld home page starts after login. Each test logs in
 * through the main frame, takes the service intent the app started and builds the service from it.
 * The number of GPS requests the main frame already holds is counted first, so a later rise or
 * fall shows only the service's own location client. Fixes are fed through the shadow
 * LocationManager after the 30 s interval, and uploads are read from the server's "locationTracks"
 * table. One test also triggers a pending meeting through the server and expects the home page's
 * join dialog.
 */
package com.aldelin.sgcp.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.activity.StartScreens;
import com.aldelin.sgcp.util.http.HttpConfing;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

/** The background location service the Ld home page starts after a login. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    @After
    public void logout() throws InterruptedException {
        // Each test logs in through mainFrame, so logging out afterwards keeps the next test from
        // starting signed in.
        StartScreens.logout();
    }

    /** A fix as the GPS receiver gives it (WGS-84, with its satellites and altitude). */
    public static Location gpsFix(double lat, double lon) {
        // The time comes from the wall clock and the elapsed nanos from SystemClock, so the fix
        // reads as current; the satellite count of 8 goes in the extras.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(60);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        return fix;
    }

    /**
     * 30 s later (the location interval) the GPS has a new fix, once the service's location client
     * listens to it beside the main frame's others.
     */
    private static void nextFix(LocationManager manager, int others, double lat, double lon) {
        // This waits until the GPS request count exceeds the main frame's own, meaning the
        // service's client has registered. It then idles 31 s, one second past the interval,
        // before the fix is delivered.
        StandInRule.await(() -> shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size() > others);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        shadowOf(manager).simulateLocation(gpsFix(lat, lon));
    }

    private List<JsonObject> tracks() {
        // Returns the track rows the server stored, one per uploaded fix.
        return standIn.server().store().table("locationTracks");
    }

    @Test
    public void eachFixIsUploadedAndAPendingMeetingIsAnnounced() throws Exception {
        StartScreens.grantLocation();
        StartScreens.mainFrame("wangwu");
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // the Ld home page started the service; the system creates it and hands it the start
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        // The count is taken before the service exists, so nextFix can tell when the service's own
        // request has been added.
        int others = shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size();
        // Builds the service from the started intent, then runs onCreate and onStartCommand with
        // flags 0 and start id 1, as the system would.
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);

        nextFix(manager, others, 27.7, 112.0);
        StandInRule.await(() -> tracks().size() == 1);
        JsonObject track = tracks().get(0);
        assertEquals("wangwu", track.get("userName").getAsString());
        assertEquals(27.7, track.get("lat").getAsDouble(), 1e-4);
        assertEquals(112.0, track.get("lon").getAsDouble(), 1e-4);
        // After the first fix, only the track is uploaded; no meeting has been set up yet, so no
        // join dialog appears.
        assertFalse(StartScreens.dialogTexts().contains("是否加入会议？"));

        // Calls the server's callUser endpoint for wangwu directly, and reading one byte waits for
        // the response, so the meeting exists before the next fix.
        try (InputStream in = new URL("http://127.0.0.1:" + HttpConfing.PORT
                + "/switchboard/switchboardManage/callUser.json?userName=wangwu").openStream()) {
            in.read();
        }
        // The second fix, at 27.71 and 112.01, brings both the join dialog and a second track row.
        nextFix(manager, others, 27.71, 112.01);
        // the home page asks to join the meeting the poll found
        StandInRule.await(() -> StartScreens.dialogTexts().contains("是否加入会议？"));
        StandInRule.await(() -> tracks().size() == 2);
        assertEquals(27.71, tracks().get(1).get("lat").getAsDouble(), 1e-4);
    }

    @Test
    public void stoppedServiceStopsItsLocationClient() {
        StartScreens.grantLocation();
        StartScreens.mainFrame("wangwu");
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The baseline is counted before the service is built, so the final await can tell when
        // the service's request has gone.
        int others = shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        StandInRule.await(() -> shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size() > others);
        // the patrol ends: the service stops, and its location client with it
        service.destroy();
        StandInRule.await(() -> shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size() == others);
    }
}
