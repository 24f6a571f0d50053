/*
 * Entry point that Unity calls: it records the target game object, then builds and shows the movie
 * dialog on the UI thread.
 */
package com.altefen.movieplayer;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class MoviePlayerPlugin
{
	private MoviePlayerDialog _dialog;
    
    public void Init(String gameObject, String title, String videoURL, String subTitlePath)
    {
		util.SetUnityGameObject(gameObject);

		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable()
		{
	        public void run()
	        {
	        	// Each call replaces the stored dialog reference.
	        	_dialog = new MoviePlayerDialog(activity, title, videoURL, subTitlePath);
	        	_dialog.show();
	        }
		});	
    }
}
