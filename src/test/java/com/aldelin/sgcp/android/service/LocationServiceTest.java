package com.aldelin.sgcp.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.util.http.HttpConfing;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The background location service the home page starts after a login. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /** What the home page would receive from EventBus. */
    public static class Home {
        final List<String> events = new CopyOnWriteArrayList<String>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(String event) {
            events.add(event);
        }
    }

    /** A fix as the GPS receiver gives it (WGS-84, with its satellites and altitude). */
    public static Location gpsFix(double lat, double lon) {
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

    /** 30 s later (the location interval) the GPS, which the location client listens to, has a new fix. */
    private static void nextFix(LocationManager manager, double lat, double lon) {
        StandInRule.await(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        shadowOf(manager).simulateLocation(gpsFix(lat, lon));
    }

    private List<JsonObject> tracks() {
        return standIn.server().store().table("locationTracks");
    }

    @Test
    public void eachFixIsUploadedAndAPendingMeetingIsAnnounced() throws Exception {
        standIn.login("wangwu", "123456");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Home home = new Home();
        EventBus.getDefault().register(home);
        try {
            Intent intent = new Intent();
            intent.setClass(app, LocationService.class);
            Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);

            nextFix(manager, 27.7, 112.0);
            StandInRule.await(() -> tracks().size() == 1);
            JsonObject track = tracks().get(0);
            assertEquals("wangwu", track.get("userName").getAsString());
            assertEquals(27.7, track.get("lat").getAsDouble(), 1e-4);
            assertEquals(112.0, track.get("lon").getAsDouble(), 1e-4);

            try (InputStream in = new URL("http://127.0.0.1:" + HttpConfing.PORT
                    + "/switchboard/switchboardManage/callUser.json?userName=wangwu").openStream()) {
                in.read();
            }
            nextFix(manager, 27.71, 112.01);
            StandInRule.await(() -> home.events.size() == 1);
            assertEquals("true", home.events.get(0));
            StandInRule.await(() -> tracks().size() == 2);
            assertEquals(27.71, tracks().get(1).get("lat").getAsDouble(), 1e-4);
        } finally {
            EventBus.getDefault().unregister(home);
        }
    }
}
