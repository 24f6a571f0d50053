/*
 * Static helpers for logging under one tag, sending messages to a Unity game object and storing
 * strings in the plugin's shared preferences. SetUnityGameObject must run before any message is
 * sent, because every send targets the stored game object. Event and error messages go to two
 * fixed Unity method names, with their parameters packed into a single string.
 */
package com.altefen.movieplayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class util
{
	private static final String ERROR_MESSAGE_TO_UNITY = "ErrorMoviePlayer";
	private static final String EVENT_MESSAGE_TO_UNITY = "EventMoviePlayer";
	/**
	 * Written after every parameter, the last one included, so the receiver can split on it.
	 */
	private static final String DELIM = "\r\n";	
	private static String _gameObject;
	private static final String LOG_TAG = "MoviePlayer";
	
	public static void i(String msg)
	{
		Log.i(LOG_TAG, String.format("[%s] %s", LOG_TAG, msg));
	}
	
	public static void e(String msg)
	{
		Log.e(LOG_TAG, String.format("[%s] %s", LOG_TAG, msg));
	}
	
	public static void SetUnityGameObject(String gameObject)
	{
		_gameObject = gameObject;
	}
	
	/**
	 * Builds one string from all params, e.g. ("ErrorCode", "1", "2") becomes
	 * "ErrorCode\r\n1\r\n2\r\n"; with no params an empty string is sent.
	 */
	public static void UnitySendMessage(String method, String... params)
	{
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < params.length; ++i)
		{
			builder.append(params[i]).append(DELIM);
		}
		UnityPlayer.UnitySendMessage(_gameObject, method, builder.toString());
	}
	
	public static void UnitySendEventMessage(String... params)
	{
		UnitySendMessage(EVENT_MESSAGE_TO_UNITY, params);
	}
	
	/** Init() 하기 전에는 사용불가 **/
	public static void UnitySendErrorMessage(String... params)
	{
		UnitySendMessage(ERROR_MESSAGE_TO_UNITY, params);
	}
	
	/**
	 * UnityPlayer의 SharedPreference를 가져온다
	 */
	public static String GetStringInSharedPreferences(String key, String def)
	{
		Activity activity = UnityPlayer.currentActivity;
		SharedPreferences pref =
			activity.getSharedPreferences("com.altefen.movieplayer", Activity.MODE_PRIVATE);
		return pref.getString(key, def);
	}
	
	/**
	 * UnityPlayer의 SharedPreference 사용
	 */
	public static void SetStringInSharedPreferences(String key, String val)
	{
		Activity activity = UnityPlayer.currentActivity;
		SharedPreferences pref =
			activity.getSharedPreferences("com.altefen.movieplayer", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, val);
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		edit.commit();
	}
}
