/*
 * Drives the plug-ins the way the game would from Unity: it builds the activity, reads the bundle
 * version, starts GPS and feeds it one simulated fix, asks AndroidTimer for the date, then prints
 * each message logged for Unity. The steps run in order on the main looper, and the fix is only
 * delivered once that looper is idled.
 */
package com.ftt.gbworld.aos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.altefen.UnityMessages;
import com.altefen.time.AndroidTimer;
import com.altefen.utility.UtilityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays Unity's part: starts the game's activity, creates the plug-in classes and calls them as
 * Unity's C# would, then prints every message that Unity would receive.
 * Run: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() {
        // setup runs onCreate, which stores the activity statically, so GetMainActivity returns it
        // on the next line.
        Robolectric.buildActivity(UnityMainActivity.class).setup();
        UtilityPlugin utility = UnityMainActivity.GetMainActivity().GetUtilityPluginActivity();

        utility.GetBundleVersion();

        // Location access is granted before InitAndroidGPS so that it is already allowed when GPS
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        utility.InitAndroidGPS();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).simulateLocation(fix);
        // simulateLocation only queues the fix; idling the main looper delivers it before the
        // messages are printed.
        shadowOf(Looper.getMainLooper()).idle();

        new AndroidTimer().GetCurrentDate(true, date -> System.out.printf(
                "AndroidTimer callback: %d-%02d-%02d %02d:%02d:%02d.%03d UTC, timeMills %d%n", date.year, date.month,
                date.day, date.hour, date.minute, date.second, date.milliSecond, date.timeMills));

        System.out.println("Unity received:");
        for (String message : UnityMessages.sent())
            System.out.println("  " + message);
    }
}
