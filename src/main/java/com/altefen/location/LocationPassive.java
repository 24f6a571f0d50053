/*
 * Receiver stored under the platform passive provider name, used when passive is chosen as the
 * best provider.
 */
package com.altefen.location;

import android.location.LocationManager;

public class LocationPassive extends LocationBase
{
    public static final String PROVIDER_NAME = LocationManager.PASSIVE_PROVIDER;
    
    public LocationPassive(String provider){
        super(provider);
    }
};
