/*
 * Receiver stored under the platform network provider name, used when network is chosen as the
 * best provider.
 */
package com.altefen.location;

import android.location.LocationManager;

public class LocationNetwork extends LocationBase
{
    public static final String PROVIDER_NAME = LocationManager.NETWORK_PROVIDER;
    
    public LocationNetwork(String provider){
        super(provider);
    }
};
