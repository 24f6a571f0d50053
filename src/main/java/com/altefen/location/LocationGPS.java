/*
 * Receiver stored under the platform GPS provider name, used when GPS is chosen as the best
 * provider.
 */
package com.altefen.location;

import android.location.LocationManager;

public class LocationGPS extends LocationBase
{
    public static final String PROVIDER_NAME = LocationManager.GPS_PROVIDER;
    
    public LocationGPS(String provider){
        super(provider);
    }
};
