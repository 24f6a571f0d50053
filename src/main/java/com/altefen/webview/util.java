/*
 * Provides static helpers for tagged logging and for sending messages to the Unity GameObject set
 * by SetUnityGameObject. It also keeps a small SharedPreferences store of up to ten JSON entries,
 * holding a URL and an expiry time, under keys WebViewDateTime_0 to WebViewDateTime_9.
 * OnceDateTimeSave writes to the first empty slot. CleanDateCached drops expired entries and packs
 * the rest into the lowest slots. IsSkipURL scans from slot 0 and stops at the first empty one, so
 * it relies on that packing.
 */
package com.altefen.webview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class util {

    private final static String LOG_TAG = "WebView";
    private static final String DELIM = "\r\n";

    public static void i(String message) {
        Log.i(LOG_TAG, String.format("[%s] %s", LOG_TAG, message));
    }
    public static void e(String message) {
        Log.e(LOG_TAG, String.format("[%s] %s", LOG_TAG, message));
    }

    private static String _gameObject;
    public static void SetUnityGameObject(String gameObject){
        _gameObject = gameObject;
    }

    /**
     * Each parameter is followed by CRLF. For example, ("EventWebView", "WebClose", url) sends
     * "WebClose\r\n" + url + "\r\n" to the method EventWebView. SetUnityGameObject must have been
     * called first, since _gameObject names the receiver.
     */
    public static void UnitySendMessage(String fname, String... params){
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<params.length;++i){
            sb.append(params[i]).append(DELIM);
        }

        UnityPlayer.UnitySendMessage(_gameObject, fname, sb.toString());
    }
    public static void UnitySendEventMessage(String... params){
        UnitySendMessage("EventWebView", params);
    }
    public static void UnitySendErrorMessage(String... params){
        UnitySendMessage("ErrorWebView", params);
    }

    /**
     * The value argument is the default returned when the key is absent. All slots use "" as that
     * default.
     */
    public static String GetStringInSharedPreferences(String key, String value){
        SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getSharedPreferences("com.altefen.webview", Activity.MODE_PRIVATE);
        return sharedPreferences.getString(key, value);
    }

    public static void SetStringInSharedPreferences(String key, String value){
        SharedPreferences sharedPreferences = UnityPlayer.currentActivity.getSharedPreferences("com.altefen.webview", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);
        // commit writes synchronously, so a later read in the same call sees the new value.
        editor.commit();
    }

    private static final int MaxCachedCount = 10;
    private static final String CachedKeyName = "WebViewDateTime_";
    private static final String URLKeyName = "URL";
    private static final String SavedDateTimeKeyName = "DT";

    public static void CleanDateCached(){
        i("Call ClearDateCached()");

        ArrayList<String> list = new ArrayList<>();
        for(int i=0; i < MaxCachedCount; ++i){
            String value = GetStringInSharedPreferences(CachedKeyName+i, "");
            // Empty slots are skipped rather than ending the loop, so gaps left by earlier clears
            // are still scanned.
            if(value.isEmpty())
                continue;

            try {
                JSONObject jsonObject = new JSONObject(value);
                String savedDateMsg = jsonObject.getString(SavedDateTimeKeyName);
                // Expiry is stored at minute precision in local time, using the same pattern that
                // OnceDateTimeSave writes.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

                long now = System.currentTimeMillis();
                java.util.Date currentDate = new java.util.Date(now);
                i("currentDate:"+currentDate.toString());

                try {
                    i("savedDate:"+savedDateMsg);
                    java.util.Date savedDate = df.parse(savedDateMsg);

                    // 저장된 날짜가 아직 지나지 않은 항목만 남긴다.
                    if(!currentDate.after(savedDate)){
                        list.add(value);
                    }
                }
                catch (java.text.ParseException e) {
                    e.printStackTrace();
                    e(e.toString());
                }
            }
            catch (JSONException e) {
                e(e.toString());
            }
        }

        // 일단 삭제하고 새롭게 넣자.
        ClearCached();
        for(int i=0; i<list.size(); ++i){
            SetStringInSharedPreferences(CachedKeyName+i, list.get(i));
            i("CacheSaved:"+list.toString());
        }
    }
    public static void ClearCached(){
        i("Call ClearCached()");
        for(int i=0; i<MaxCachedCount; ++i){
            SetStringInSharedPreferences(CachedKeyName+i, "");
        }
    }

    /**
     * Saves the URL with an expiry at the same clock time on the next day, in the first empty
     * slot.
     */
    public static void OnceDateTimeSave(String URL){
        i("Call OnceDateTimeSave()");

        long now = System.currentTimeMillis();
        java.util.Date date = new java.util.Date(now);

        // 하루뒤로 저장한다
        date.setDate(date.getDate()+1);

        for(int i=0; i<MaxCachedCount; ++i){
            String value = GetStringInSharedPreferences(CachedKeyName+i, "");
            // Filled slots are passed over. If all ten are full, nothing is saved.
            if(!value.isEmpty())
                continue;

             JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(URLKeyName, URL);
                jsonObject.put(SavedDateTimeKeyName, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date));

                SetStringInSharedPreferences(CachedKeyName+i, jsonObject.toString());
                i("CacheOnceSaved:"+jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stops after the first empty slot, so each call writes at most one entry.
            break;
        }
    }

    /**
     * The URL comparison ignores case. Reading stops at the first empty slot, and a malformed
     * entry ends the scan with false.
     */
    public static Boolean IsSkipURL(String URL){

        for(int i=0; i<MaxCachedCount; ++i){
            String value = GetStringInSharedPreferences(CachedKeyName+i, "");
            android.util.Log.i("Webview", "Call IsSkipURL:" + value);
            if(value.isEmpty())
                break;

            try {
                JSONObject jsonObject = new JSONObject(value);
                String savedURL = jsonObject.getString(URLKeyName);

                // 이전에 저장된 URL과 같으면
                if(savedURL.equalsIgnoreCase(URL)) {
                    android.util.Log.i("Webview", "Call Skip");
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                android.util.Log.e("Webview", e.toString());
                return false;
            }
        }

        return false;
    }
}
