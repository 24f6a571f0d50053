/*
 * Game activity that creates one UtilityPlugin and one MediaProjectionFragment in each onCreate
 * and exposes them, and itself, through getters. Its saved-state bundle is shared with the
 * fragment, so whatever the fragment stores there is written back out on save. Location requests
 * are stopped on pause and restarted on resume or on a granted permission answer, but only once
 * isRequestLocation is set; every activity result is passed on to the fragment.
 */
package com.ftt.gbworld.aos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.altefen.location.LocationClient;
import com.altefen.mediaprojection.MediaProjectionFragment;
import com.altefen.utility.GpsInfo;
import com.altefen.utility.UtilityPlugin;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity. The Unity base makes it UnityPlayer.currentActivity; it then creates the
 * plug-in objects that Unity reaches through it and keeps the location requests and the screen
 * capture answer in step with its own life cycle.
 */
public class UnityMainActivity extends UnityPlayerActivity {
    /**
     * Holds the most recently created activity; the static getters return null before the first
     * onCreate.
     */
    private static UnityMainActivity _mainActivity;

    /** Set by LocationClient once it is built; the requests then follow onResume and onPause. */
    public boolean isRequestLocation = false;

    private Bundle _bundle;
    private UtilityPlugin _utilityPlugin;
    private MediaProjectionFragment _mediaProjectionFragment;

    public static Activity GetAndroidActivity() {
        return _mainActivity;
    }

    public static UnityMainActivity GetMainActivity() {
        return _mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _mainActivity = this;
        // A fresh bundle on first launch gives the fragment a non-null bundle to write into.
        _bundle = savedInstanceState != null ? savedInstanceState : new Bundle();

        _utilityPlugin = new UtilityPlugin();
        _mediaProjectionFragment = new MediaProjectionFragment(_bundle);
    }

    public UtilityPlugin GetUtilityPluginActivity() {
        return _utilityPlugin;
    }

    public MediaProjectionFragment GetMediaProjectionFragment() {
        return _mediaProjectionFragment;
    }

    public Bundle getBundle() {
        return _bundle;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the shared bundle into the outgoing state so it comes back to onCreate after the
        // activity is re-created.
        outState.putAll(_bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRequestLocation)
            LocationClient.Instance().RequestStart();
    }

    @Override
    protected void onPause() {
        if (isRequestLocation)
            LocationClient.Instance().RemoveRequest();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != GpsInfo.PERMISSIONREQUEST || !isRequestLocation)
            return;

        // Any single granted entry restarts the requests; an empty or all-denied result changes
        // nothing.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                LocationClient.Instance().RequestStart();
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded whatever their request code.
        _mediaProjectionFragment.onActivityResult(requestCode, resultCode, data);
    }
}
