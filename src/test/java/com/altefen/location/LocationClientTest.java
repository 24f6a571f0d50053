/*
 * Checks that location fixes reach Unity only while the activity is resumed and requests are
 * active, and that GpsInfo asks for permission and opens the location settings. Each test clears
 * the LocationClient singleton and builds a fresh activity, grants location access where needed,
 * calls InitAndroidGPS and feeds fixes through the LocationManager shadow, then reads the messages
 * logged for Unity. Each fix reaches two receivers as lat,lon,accuracy,time, for example
 * 37.5,127.0,5.0,1000.
 */
package com.altefen.location;

import static com.altefen.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.altefen.utility.GpsInfo;
import com.ftt.gbworld.aos.UnityMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocationClientTest {
    private ActivityController<UnityMainActivity> game;

    @Before
    public void startGame() throws Exception {
        // the singleton outlives a test; each test's game starts with none, as a new process does
        Field instance = LocationClient.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        game = Robolectric.buildActivity(UnityMainActivity.class).setup();
    }

    /**
     * Elapsed real time is the fix time in nanoseconds, so a time of 1000 ms gives 1,000,000,000
     * ns; idling the main looper delivers the fix to any registered listener.
     */
    private static void feedGpsFix(double lat, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(127.0);
        fix.setAccuracy(5f);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(time * 1000000);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void fixesReachBothReceiversWhileTheActivityRuns() {
        grantLocation();
        game.get().GetUtilityPluginActivity().InitAndroidGPS();

        feedGpsFix(37.5, 1000);
        assertEquals(Arrays.asList("UtilityPlugin.DoGpsPos: 37.5,127.0,5.0,1000", "Canvas.CheckGPS: 37.5,127.0,5.0,1000"), sent());

        game.pause();
        // Clearing the log means sent() below holds only what the paused fix produced.
        ShadowLog.clear();
        feedGpsFix(37.6, 20000);
        // While paused the requests are removed, so the fix at 20000 reaches no one.
        assertEquals(Collections.emptyList(), sent());

        // resume restarts the requests, so the next fix is delivered again.
        game.resume();
        feedGpsFix(37.7, 40000);
        assertEquals(Arrays.asList("UtilityPlugin.DoGpsPos: 37.7,127.0,5.0,40000", "Canvas.CheckGPS: 37.7,127.0,5.0,40000"), sent());
    }

    @Test
    public void onlyAGrantedLocationPermissionRestartsTheRequests() {
        grantLocation();
        game.get().GetUtilityPluginActivity().InitAndroidGPS();
        game.pause();

        // A denied answer carries the right request code but no granted entry, so the requests
        // stay stopped.
        game.get().onRequestPermissionsResult(GpsInfo.PERMISSIONREQUEST,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        feedGpsFix(37.5, 1000);
        assertEquals(Collections.emptyList(), sent());

        // A granted answer restarts the requests even though the activity is still paused.
        game.get().onRequestPermissionsResult(GpsInfo.PERMISSIONREQUEST,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        feedGpsFix(37.6, 20000);
        assertEquals(Arrays.asList("UtilityPlugin.DoGpsPos: 37.6,127.0,5.0,20000", "Canvas.CheckGPS: 37.6,127.0,5.0,20000"), sent());
    }

    @Test
    public void gpsInfoAsksForThePermissionAndOpensTheLocationSettings() {
        GpsInfo gps = new GpsInfo();
        gps.onResume();
        // The permission request carries GpsInfo.PERMISSIONREQUEST, the code the activity's
        // onRequestPermissionsResult checks for.
        assertEquals(GpsInfo.PERMISSIONREQUEST, shadowOf(game.get()).getLastRequestedPermission().requestCode);

        gps.GoSettingGps();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }
}
