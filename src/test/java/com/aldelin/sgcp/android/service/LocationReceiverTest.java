/*
 * Tests the receiver for the "location_service" broadcast, which the workbench of the classic main
 * frame registers on startup. Setup grants location permissions and opens that frame as wangwu.
 * Each test then sets the shadow LocationManager's state, sends the broadcast and runs the main
 * looper. When a GPS fix is available, one row is stored in the local server's
 * "positioningTrajectories" table. With GPS off, the receiver opens the location settings and
 * reads the fix ten seconds later, storing it only in preferences.
 */
package com.aldelin.sgcp.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;

import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.android.activity.WorkScreens;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The periodic GPS report: the "location_service" alarm broadcast, received by the receiver the workbench registers. */
@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private Application app;
    private LocationManager manager;

    /** The classic main frame, whose workbench registers the receiver. */
    @Before
    public void openTheWorkbench() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the workbench opens, ahead of any alarm.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        WorkScreens.mainFrame("wangwu");
    }

    /**
     * Returns the report rows the local server stored, one per report received.
     */
    private List<JsonObject> reports() {
        return standIn.server().store().table("positioningTrajectories");
    }

    private void alarm() {
        app.sendBroadcast(new Intent().setAction("location_service"));
        // Idling the main looper runs onReceive before alarm returns; the upload and toast can
        // still come later, hence the awaits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmReportsTheLastGpsFix() {
        // The fix at 27.7, 112.0 comes back as the strings "27.7" and "112.0" in centerLat and
        // centerLon, and the user and organisation names come from the logged-in wangwu.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, LocationServiceTest.gpsFix(27.7, 112.0));
        alarm();
        StandInRule.await(() -> "定位成功，已成功发送定位信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, reports().size());
        JsonObject report = reports().get(0);
        assertEquals("27.7", report.get("centerLat").getAsString());
        assertEquals("112.0", report.get("centerLon").getAsString());
        assertEquals("wangwu", report.get("userName").getAsString());
        assertEquals("大科街道", report.get("orgName").getAsString());
    }

    @Test
    public void withGpsOffItOpensTheSettingsAndReadsTheFixTenSecondsLater() {
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        alarm();
        // With GPS disabled, the receiver starts the location-source settings screen instead of
        // reporting at once.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, LocationServiceTest.gpsFix(27.7, 112.0));
        // Advancing the clock ten seconds runs the delayed read, which stores the latitude in the
        // "location_info" preferences; no report row is stored on this path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        SharedPreferences stored = app.getSharedPreferences("location_info", Context.MODE_PRIVATE);
        assertEquals("27.7", stored.getString("latitude", ""));
        assertTrue(reports().isEmpty());
    }
}
