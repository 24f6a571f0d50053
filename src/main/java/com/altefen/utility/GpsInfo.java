/*
 * Streams device location from Google Play services' fused provider to Unity as text messages. The
 * constructor keeps the application context, builds the request and callback, and asks the
 * settings client whether the device settings satisfy a high-accuracy request. On success it
 * subscribes if fine or coarse location permission is held; otherwise it asks the current activity
 * for both permissions and stops there. Each fix is stored in fields and sent as comma-joined
 * text, while problems go out on the same two Unity channels as bare numeric codes. onResume
 * re-subscribes with the stored request and callback, and onPause and onDestroy unsubscribe, so
 * the constructor must have run first.
 */
package com.altefen.utility;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.ftt.gbworld.aos.UnityMainActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.unity3d.player.UnityPlayer;

public class GpsInfo {

    private static final String LOG_TAG = "UtilityPlugin";
    public static final int PERMISSIONREQUEST = 100;

    private Context _context;
    private static final String GAMEOBJECT_NAME = "UtilityPlugin";

    /**
     * Requested update interval in milliseconds, so about one fix a second is asked for.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000;
    /**
     * Smallest displacement in meters: movement below 0.1 m produces no update.
     */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0.1f;

    private SettingsClient _settingClient;
    private FusedLocationProviderClient _fusedClient;
    private LocationCallback _callback;
    private LocationRequest _request;
    private LocationSettingsRequest _settingsRequest;

    private double lat, lon;
    private long time;
    private float Accuracy;

    public Location _lastLocation;

    public GpsInfo() {

        // Only the application context is kept, so the permission request below has to go through
        // UnityPlayer.currentActivity instead.
        this._context = UnityMainActivity.GetAndroidActivity().getApplicationContext();

        _fusedClient= LocationServices.getFusedLocationProviderClient(this._context);
        _fusedClient.flushLocations();

        requestLocationUpdate();
    }

    /**
     * Re-subscribes with the request and callback built in the constructor, without running a new
     * settings check.
     */
    public void onResume() {
        RequestOnPermissionChecked();

    }

    public void onPause() {
        stopLocationUpdate();
    }

    public void onDestroy() {
        stopLocationUpdate();
    }

    private void updateLocation() {
        String location;

        // Gives "lat,lon,accuracy,time"; for example 37.5, 127.0, 12.5f and 1000 become
        // "37.5,127.0,12.5,1000".
        location = UnityMainActivity.GetMainActivity().GetUtilityPluginActivity().OnStringConcat(lat, lon, Accuracy, time);

        // Both receivers get the same text. showSettingsAlert uses these same two methods for bare
        // codes, so the receivers tell the two cases apart by content.
        UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DoGpsPos", location);
        UnityPlayer.UnitySendMessage("Canvas", "CheckGPS", location);
    }

    private void createRequestCallback() {
        _callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                // A null result is reported as code 100, and the stored fix is left as it was.
                if (result == null) {

                    showSettingsAlert(100);

                    return;
                }
                super.onLocationResult(result);

                _lastLocation = result.getLastLocation();

                lat = _lastLocation.getLatitude();
                lon = _lastLocation.getLongitude();
                Accuracy = _lastLocation.getAccuracy();
                time = _lastLocation.getTime();

                updateLocation();
            }

            @Override
            public void onLocationAvailability(LocationAvailability availability) {
                if (availability == null) return;
                super.onLocationAvailability(availability);

                // Code 101 is sent only when availability is lost; regaining it sends nothing
                // until the next fix arrives.
                if (!availability.isLocationAvailable()) {
                    showSettingsAlert(101);
                }
            }
        };
    }

    public void RequestLocationUpdate(@NonNull LocationRequest request, @NonNull LocationCallback callback) {
        // Subscribes if either permission is held. Only when both are missing does it ask for both
        // with request code 100 and return, which leaves the subscription to a later call such as
        // onResume's.
        if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&

                ActivityCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


            // the application context cannot request permissions, the current activity can
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity,

                        new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, PERMISSIONREQUEST);
            return;
        }
        _fusedClient.requestLocationUpdates(request, callback, null);
    }

    public void RequestOnPermissionChecked() {
        RequestLocationUpdate(_request, _callback);
    }

    /**
     * Each call builds a new callback and replaces _callback, and stopLocationUpdate removes only
     * the current one, so stop first if already subscribed.
     */
    public void requestLocationUpdate() {
        _settingClient = LocationServices.getSettingsClient(_context);

        createRequestCallback();



        _request = new LocationRequest();

        _request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        _request.setInterval(MIN_TIME_BW_UPDATES);
        _request.setSmallestDisplacement(MIN_DISTANCE_CHANGE_FOR_UPDATES);

        _settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(_request).build();


        // The settings check is asynchronous, so the first subscription waits for this success
        // listener.
        _settingClient.checkLocationSettings(_settingsRequest)
        .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                RequestLocationUpdate(_request, _callback);
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {


                int statusCode;

                statusCode = ((ApiException)e).getStatusCode();

                // Only these two statuses reach Unity, as their numeric code; any other failure
                // sends no message.
                if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED ||
                    statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {


                    showSettingsAlert(statusCode);
                }
            }
        });
    }

    public void stopLocationUpdate() {
        _fusedClient.removeLocationUpdates(_callback);
    }

    public void CleanLocationUpdate() {

        stopLocationUpdate();
        RequestOnPermissionChecked();
    }

    public void showSettingsAlert(int code) {
        // The code goes out as plain decimal text, such as "101", which has no commas, unlike a
        // location string.
        UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DoGpsPos", String.valueOf(code));
        UnityPlayer.UnitySendMessage("Canvas", "CheckGPS", String.valueOf(code));
    }

    public void GoSettingGps() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // started from the application context, so it needs its own task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);
    }
}
