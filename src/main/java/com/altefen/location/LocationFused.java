/*
 * Receiver for fused-client fixes; its name "Fused" is the key LocationClient uses for fused
 * results.
 */
package com.altefen.location;

public class LocationFused extends LocationBase
{
    public static final String PROVIDER_NAME = "Fused";
    public LocationFused(String provider){
        super(provider);
    }
};
