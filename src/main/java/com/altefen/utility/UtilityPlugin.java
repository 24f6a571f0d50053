/*
 * Exposes Android device services to a Unity game: logging, app version and network queries,
 * toasts, alert dialogs, vibration, GPS start-up and image picking. Queries reply through
 * UnityPlayer.UnitySendMessage to the "UtilityPlugin" GameObject rather than through return
 * values; OnStringConcat is the exception and returns its string. UI work is posted to
 * UnityPlayer.currentActivity's UI thread or fragment manager. The application context captured in
 * the constructor serves toasts and system services.
 */
package com.altefen.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.altefen.location.LocationClient;
import com.unity3d.player.UnityPlayer;

public class UtilityPlugin extends Activity {
    private Context _context = null;
    private String _message = "";
    private String _btnName = "";
    private String _btnName1 = "";
    private String _btnName2 = "";
    private String _returnMethodName = "";

    public UtilityPlugin() {
        // UnityPlayer.currentActivity must already be set when this object is built; only its
        // application context is kept.
        _context = UnityPlayer.currentActivity.getApplicationContext();
    }

    /**
     * Posting happens in the constructor itself, so calling new ToastRunnable(...) is the whole
     * job and the object is not kept.
     */
    public class ToastRunnable {
        private String _message = "";
        private Context _context;
        private int _duration;

        public ToastRunnable(String message, final Context context, final int duration) {
            _message = message;
            _context = context;
            _duration = duration;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(_context, _message, _duration).show();
                }
            });
        }
    }

    private static final String LOG_TAG = "UtilityPlugin";


    private static final String GAMEOBJECT_NAME = "UtilityPlugin";

    /**
     * i, d and e log at info, debug and error level under the tag UtilityPlugin.
     */
    public static void i(String message) {

        Log.i(LOG_TAG, message);
    }

    public static void d(String message) {

        Log.d(LOG_TAG, message);
    }

    public static void e(String message) {

        Log.e(LOG_TAG, message);
    }

    /**
     * Always answers DoEmail with an empty string, as GetPhoneNumber does for DoPhoneNumber.
     */
    public void GetEmail() {
        UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DoEmail", "");
    }

    public void GetPhoneNumber() {
        UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DoPhoneNumber", "");
    }

    public void GetBundleVersion() {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();

        try
        {
            // Sends this package's versionName. A missing package is answered with an empty
            // string, so Unity still gets a reply.
            UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DoBundleVersion", packageManager.getPackageInfo(_context.getPackageName(), 0).versionName);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            i("유니티 apk 버젼을 얻어 올때 실패함:" + e.getMessage());
            UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DoBundleVersion", "");
        }
    }

    public void GetNetworkInfo()
    {
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            WifiManager wifiManager = (WifiManager)_context.getSystemService(Context.WIFI_SERVICE);
            // If either manager is missing, no message is sent at all.
            if(connectivityManager != null && wifiManager != null)
            {
                // With no active network this is null, and the exception from getType lands in the
                // catch below, which replies with an empty string.
                NetworkInfo mobile = connectivityManager.getActiveNetworkInfo();

                int type = mobile.getType();
                // Replies "<ssid>;WiFi" or "<extra info>;Mobile", so the part after ';' names the
                // link type; any other type gets an empty string.
                if (type == ConnectivityManager.TYPE_WIFI)
                {
                    UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DoNetworkInfo", wifiManager.getConnectionInfo().getSSID() + ";" + "WiFi");
                }
                else if (type == ConnectivityManager.TYPE_MOBILE)
                {
                    UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DoNetworkInfo", mobile.getExtraInfo() + ";" + "Mobile");
                }
                else
                {
                    UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DoNetworkInfo", ""); // 네트워크 연결상태가 확인이 안될때
                }
            }
        }
        catch(Exception e)
        {
            i("네트워크 정보를 얻어 올때 실패함:" + e.getMessage());
            UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "DoNetworkInfo", "");
        }
    }

    public void OkCancelAlretDialog(String message, String btnName1, String btnName2, String returnMethodName) {
        _message = message.replace("\n", System.getProperty("line.separator"));
        _btnName1 = btnName1;
        _btnName2 = btnName2;
        _returnMethodName = returnMethodName;
        i("[ OnAlretDialog ]" + message + ", " + btnName1 + ", " + btnName2 + ", " + returnMethodName);
        // The runnable keeps its own copies of the fields, so a second call can't change the text,
        // buttons or callback of a dialog that is waiting or already shown.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            private final String _message = UtilityPlugin.this._message;
            private final String _btnName1 = UtilityPlugin.this._btnName1;
            private final String _btnName2 = UtilityPlugin.this._btnName2;
            private String _returnMethodName = UtilityPlugin.this._returnMethodName;

            public void run(){
                AlertDialog.Builder alert = new AlertDialog.Builder(UnityPlayer.currentActivity);

                if (_message != null) {
                    alert.setMessage(_message);
                }
                alert.setCancelable(false);
                // A null callback name becomes empty, so the click handlers never pass null.
                if(_returnMethodName == null)
                    _returnMethodName = "";
                // The second label becomes the positive button and the first the negative one. A
                // button is added only for a non-empty label, and a tap sends that label itself,
                // such as "Yes", to the callback method. If both labels are empty, the
                // non-cancelable dialog has no way to close.
                if(_btnName2 != null && !_btnName2.isEmpty()) {
                    alert.setPositiveButton(_btnName2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, _returnMethodName, _btnName2);
                            dialog.cancel();
                        }
                    });
                }

                if(_btnName1 != null && !_btnName1.isEmpty()) {
                    alert.setNegativeButton(_btnName1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, _returnMethodName, _btnName1);
                            dialog.cancel();
                        }
                    });
                }
                alert.show();
            }
        });
    }

    /**
     * Single-button variant of the dialog above, with the same copied fields and callback rules.
     */
    public void CloseAlretDialog(String message, String btnName, String returnMethodName) {
        _message = message.replace("\n", System.getProperty("line.separator"));
        _btnName = btnName;
        _returnMethodName = returnMethodName;
        i("[ OnAlretDialog ]" + message + ", " + btnName + ", " + returnMethodName);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            private final String _message = UtilityPlugin.this._message;
            private final String _btnName = UtilityPlugin.this._btnName;
            private String _returnMethodName = UtilityPlugin.this._returnMethodName;

            public void run(){
                AlertDialog.Builder alert = new AlertDialog.Builder(UnityPlayer.currentActivity);

                if (_message != null) {
                    alert.setMessage(_message);
                }
                alert.setCancelable(false);
                if(_returnMethodName == null)
                    _returnMethodName = "";
                // Same rule as above: with an empty label no button is added and the dialog cannot
                // be closed.
                if(_btnName != null && !_btnName.isEmpty()) {
                    alert.setPositiveButton(_btnName, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, _returnMethodName, _btnName);
                            dialog.cancel();
                        }
                    });
                }
                alert.show();
            }
        });
    }

    /**
     * Toasts use the application context; isLong chooses LENGTH_LONG over LENGTH_SHORT.
     */
    public void SetToastMessage(String message, boolean isLong) {
        if(isLong)
            new ToastRunnable(message, _context, Toast.LENGTH_LONG);
        else
            new ToastRunnable(message, _context, Toast.LENGTH_SHORT);
    }

    public void PlayVibrate(long milliseconds) {
        // Without a vibrator service this does nothing; the same check guards the two methods
        // below.
        Vibrator vibrator = (Vibrator)_context.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator != null)
            vibrator.vibrate(milliseconds);
    }

    // pattern -> 처음 0은 대기시간 / repeat -> -1이 안 반복 0이 반복
    public void PlayVibrate(long[] pattern, int repeat) {
        // pattern alternates off and on durations in milliseconds, so {0, 200, 100, 200} buzzes
        // twice for 200 ms with a 100 ms gap. repeat is the index where looping restarts, and a
        // loop runs until StopVibrate.
        Vibrator vibrator = (Vibrator)_context.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator != null)
            vibrator.vibrate(pattern, repeat);
    }

    public void StopVibrate() {
        Vibrator vibrator = (Vibrator)_context.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator != null)
            vibrator.cancel();
    }

    public void InitAndroidGPS() {
        // Delegates to LocationClient.Instance(); GpsInfo is not involved here.
        LocationClient.Instance().RequestStart();
    }

    /**
     * Joins lat, lon, accuracy and time with commas, so (1.5, 2.25, 3.0f, 42) gives
     * "1.5,2.25,3.0,42". String.valueOf writes decimals with '.' in every locale, so the commas
     * only ever separate fields.
     */
    public String OnStringConcat(double lat, double lon, float Acc, long time) {
        String location;
        String latitude;
        String longitude;
        String Accuracy;
        String Time;

        // DoGpsPos Action
        latitude = String.valueOf(lat).concat(",");
        longitude = String.valueOf(lon).concat(",");
        Accuracy = String.valueOf(Acc).concat(",");
        Time = String.valueOf(time);

        location = latitude.concat(longitude);
        location = location.concat(Accuracy);
        location = location.concat(Time);

        return location;
    }

    public void GetSelectImage(int count) {

        // Uses the current activity's fragment manager. The fragment is added without a container
        // under the tag images_fragment, and each call adds another one.
        FragmentManager fm = UnityPlayer.currentActivity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        ImagesFragment fragment = new ImagesFragment();
        fragment.SetImagesFragment(count, GAMEOBJECT_NAME, "DoSelectImageFullName");

        transaction.add(fragment, "images_fragment");
        // commit schedules the transaction on the main thread instead of running it at once.
        transaction.commit();
    }
} // end of UtilityPlugin class
