/*
 * Takes a location fix, turns latitude, longitude, accuracy and time into one string through the
 * utility plugin activity, and sends it to two Unity receivers. PROVIDER records which provider
 * name the instance was built for.
 */
package com.altefen.location;

import android.location.Location;

import com.ftt.gbworld.aos.UnityMainActivity;
import com.unity3d.player.UnityPlayer;

public class LocationBase
{
    public String PROVIDER;

    private final static String GAMEOBJECT_NAME = "UtilityPlugin";

    public LocationBase(String provider){
        PROVIDER = provider;
    }
    public void OnLocationChanged(Location location)
    {
    	String resultString = UnityMainActivity.GetMainActivity().GetUtilityPluginActivity()
        		.OnStringConcat(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());

        UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DoGpsPos", resultString);
        // The same string goes to both receivers, so both see every fix.
        UnityPlayer.UnitySendMessage("Canvas", "CheckGPS", resultString);
    }
};
