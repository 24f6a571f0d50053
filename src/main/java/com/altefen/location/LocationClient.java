/*
 * Lazily created singleton that asks both the platform LocationManager and the fused location
 * client for updates. Each fix is routed to a LocationBase chosen by provider name, which forwards
 * it to Unity. Failures go to the same Unity receivers as numeric codes: 100 for a fused result
 * with no location, 101 when fused location is unavailable, and 1000 when a request throws
 * SecurityException. RequestStart registers both sources and RemoveRequest unregisters them.
 */
package com.altefen.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ftt.gbworld.aos.UnityMainActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class LocationClient
{
    private static LocationClient _instance;
    private LocationBase selectedLocation = null;

    public Context appContext;
    public Map<String, LocationBase> locationBases;
    public LocationManager locationMgr;
    public FusedLocationProviderClient fusedClient;

    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // selectedLocation is assigned in RequestLocationManager before this listener is
            // registered.
            Instance().selectedLocation.OnLocationChanged(location);
        }

        @Override
        public void onProviderDisabled(String arg0) {}

        @Override
        public void onProviderEnabled(String arg0) {
            // When a provider is turned on, the best provider is chosen again and the listener is
            // registered again.
            RequestLocationManager();
        }

        @Override
        public void onStatusChanged(String arg0, int arg1,
                                    Bundle arg2) {
        }

    };

    public LocationCallback fusedClientListener = new LocationCallback(){
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null ||
                    locationResult.getLastLocation() == null) {
                Instance().showSettingsAlert(100);
                return;
            }
            // Fused fixes always go to the "Fused" entry, whatever selectedLocation holds.
            locationBases.get("Fused").OnLocationChanged(locationResult.getLastLocation());
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            if (locationAvailability == null || locationAvailability.isLocationAvailable() == false) {
                Instance().showSettingsAlert(101);
            }
        }
    };

    public LocationClient()
    {
        appContext = UnityMainActivity.GetAndroidActivity().getApplicationContext();
        locationBases = new HashMap<String, LocationBase>();

        locationMgr = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        fusedClient = LocationServices.getFusedLocationProviderClient(appContext);
        UnityMainActivity.GetMainActivity().isRequestLocation = true;

        // The provider fields declared further down are initialized before the constructor body
        // runs, so these entries are non-null.
        locationBases.put(LocationGPS.PROVIDER_NAME,_gps);
        locationBases.put(LocationNetwork.PROVIDER_NAME,_network);
        locationBases.put(LocationPassive.PROVIDER_NAME,_passive);
        locationBases.put(LocationFused.PROVIDER_NAME,_fused);
    }

    public static LocationClient Instance(){
        // The first call builds the instance and reads the activity, so the activity must already
        // exist.
        if(_instance == null) {
            _instance = new LocationClient();
        }
        return _instance;
    }

    //리퀘스트용 로케이션 선택
    private String GetBestProvider(){

        if(locationMgr == null)
            return LocationFused.PROVIDER_NAME;

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setSpeedRequired(true);

        // Passing true limits the choice to enabled providers; the returned name is used as a key
        // into locationBases.
        String locationProvider = locationMgr.getBestProvider(criteria, true);

        return locationProvider;
    }
    /**
     * One second between updates and a 0.1 m minimum move, used by both the platform and fused
     * requests.
     */
    public static final long UPDATE_DELAY = 1000;
    public static final float UPDATE_DISTANCE = 0.1f;

    //플래그 변경 트리거
    public void RequestStart(){
        RequestLocationManager();
        RequestFusedClient();
    }

    //트리거 해제
    public void RemoveRequest(){
        if(Instance().selectedLocation != null) {
            // The platform listener is removed only once a provider has been selected; any failure
            // in either removal is ignored.
            try{locationMgr.removeUpdates(locationListener);}catch (Exception ex){}
        }

        if (Instance().fusedClient != null){
            try{fusedClient.removeLocationUpdates(fusedClientListener);}catch (Exception ex){}

        }

    }

    private LocationGPS _gps = new LocationGPS(LocationGPS.PROVIDER_NAME);
    private LocationNetwork _network = new LocationNetwork(LocationNetwork.PROVIDER_NAME);
    private LocationPassive _passive = new LocationPassive(LocationPassive.PROVIDER_NAME);
    private LocationFused _fused = new LocationFused(LocationFused.PROVIDER_NAME);

    public void RequestLocationManager()
    {
        // The lookup finds an entry only when the chosen name is one of the four keys registered
        // in the constructor.
        Instance().selectedLocation = Instance().locationBases.get(GetBestProvider());

        try{locationMgr.requestLocationUpdates(GetBestProvider(), UPDATE_DELAY, UPDATE_DISTANCE, locationListener);
        }catch(SecurityException ex){
            // Missing location permission is reported to Unity as code 1000.
            Instance().showSettingsAlert(1000);
        }catch (Exception ex){
        }
    }

    public void RequestFusedClient()
    {
        LocationRequest request = new LocationRequest();

        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(UPDATE_DELAY);
        request.setSmallestDisplacement(UPDATE_DISTANCE);

        try { fusedClient.requestLocationUpdates(request, fusedClientListener, null); }
        catch (SecurityException ex){
            Instance().showSettingsAlert(1000);
        }catch (Exception ex){
        }
    }
    /**
     * Error codes go to the same receivers and method names as fixes, so the Unity side must tell
     * a bare code apart from a fix string.
     */
    public void showSettingsAlert(int errorType){
        UnityPlayer.UnitySendMessage("UtilityPlugin", "DoGpsPos", String.valueOf(errorType)); // 오브젝트명, 함수명, 전송할 메시지
        UnityPlayer.UnitySendMessage("Canvas", "CheckGPS", String.valueOf(errorType));
    }
}
