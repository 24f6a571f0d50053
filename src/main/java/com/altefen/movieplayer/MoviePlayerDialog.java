/*
 * Plays a video full screen inside a dialog with a media controller and, when a matching .smi file
 * sits beside the given subtitle path, shows timed subtitles over it. The constructor inflates the
 * layout, wires the VideoView listeners, parses the SMI file into a list in file order and starts
 * a thread that posts a tick every 300 ms. The handler turns each tick into a subtitle index from
 * the playback position. Completion, the back key and the close button call Destroy, which hides
 * the dialog and stops the thread, and then report "Completion" to Unity; errors call Destroy and
 * report the codes instead.
 */
package com.altefen.movieplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MoviePlayerDialog extends Dialog implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback
{
	private VideoView _videoView;
	private AdsMediaController _mediaController;
	
	private RelativeLayout _subtitleBack;
	
	private TextView _subtitle; 		
	/**
	 * SMI blocks in file order; getSyncIndex only works if their times ascend.
	 */
	private ArrayList<smiData> _parsedSmi;
	
	/**
	 * Last position sampled by the subtitle handler, so without subtitles it stays 0; onPrepared
	 * seeks back to it.
	 */
	private int _currentVideoPosition;
	private int _countSmi;
	/**
	 * Index of the subtitle on screen; starting at -1 makes the first match, index 0 included,
	 * count as new.
	 */
	private int _prevCountSmi;
	private boolean _useSmi;	
	private Thread _smiThread;
	
	private LayoutInflater _inflater;
	private Resources _resources;
	private String _pkgName;
	
	/**
	 * Same exit path as the back key: hide, stop the subtitle thread, then tell Unity playback is
	 * complete.
	 */
	private View.OnClickListener closeListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			Destroy();
			util.UnitySendEventMessage("Completion");
		}
	};
	
	public MoviePlayerDialog(Activity activity, String title, String videoPath, String subtitlePath)
	{
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		
		_subtitleBack = null;
		
		_currentVideoPosition = 0;
		_countSmi = 0;
		_prevCountSmi = -1;
		
		setOwnerActivity(activity);
		_inflater = this.getOwnerActivity().getLayoutInflater();
        _resources = this.getOwnerActivity().getResources();
        _pkgName = this.getOwnerActivity().getPackageName();
        
		// _smiThread is still null here, so this call only posts a hide to the UI thread.
		Destroy();
		
		View view =	CreateLayout("videoview_layout");
		setContentView(view);

		// Views are looked up by name in the activity's package; each missing view is reported to
		// Unity and ends setup early.
		_videoView =(VideoView)findViewById(_resources.getIdentifier("videoView", "id", _pkgName));
		if(_videoView == null){
			util.UnitySendErrorMessage("Failed Instance videoView");
			return;
		}
		_videoView.setVideoPath(videoPath);
		_videoView.setOnCompletionListener(this);
		_videoView.setOnPreparedListener(this);
		_videoView.setOnErrorListener(this);
		_videoView.getHolder().addCallback(this);
		_videoView.setZOrderMediaOverlay(true);			
				
      	if (_mediaController == null) 
      	{
            _mediaController = new AdsMediaController(getContext());
        }	
      	if(_mediaController == null){
			util.UnitySendErrorMessage("Failed Instance AdsMediaController");
			return;
      	}
      	_mediaController.setTitle(title);
      	_mediaController.setCloseListener(closeListener);
      	_mediaController.setMediaPlayer(_videoView);
      	_videoView.setMediaController(_mediaController);
      	
      	_subtitleBack  =
        		 (RelativeLayout)findViewById(_resources.getIdentifier("subtitleBack", "id", _pkgName));
      	if(_subtitleBack == null){
			util.UnitySendErrorMessage("Failed Instance subtitleBackLayout");
			return;
      	}
      	_subtitleBack.setVisibility(View.INVISIBLE);
      	
      	_subtitle  =
       		 (TextView)findViewById(_resources.getIdentifier("subTitleText", "id", _pkgName));
      	if(_subtitle == null){
			util.UnitySendErrorMessage("Failed Instance subtitleTextView");
			return;
      	}
			
		util.i("Android File Path: "+getContext().getFilesDir());	
		
		// Swaps the extension for .smi, e.g. /sdcard/movie.mp4 gives /sdcard/movie.smi; a path
		// with no '.' makes substring throw.
		subtitlePath = subtitlePath.substring(0, subtitlePath.lastIndexOf("."));
		subtitlePath = subtitlePath + ".smi";
		File file = new File(subtitlePath);
		
		if (!file.isFile() || !file.canRead())
		{
			_useSmi = false;
		}
		else 
		{
			_useSmi = true;
			
			_parsedSmi = new ArrayList<smiData>();
			
			// Read as MS949 text; try-with-resources closes the reader on every way out, including
			// the error return.
			try (BufferedReader buf = new BufferedReader(new InputStreamReader(new FileInputStream(file), "MS949")))
			{			
			    
			    String parsedText = null;
			    String text = null;
			    // Lines before the first SYNC tag are skipped until this is set.
			    boolean read = false;
			    long time =  -1;
				
				while ( (parsedText = buf.readLine()) != null) 
				{
					util.i("parsed text: " + parsedText);
					
					// Each SYNC tag must sit on one line with the time between the first '=' and
					// the first '>', e.g. "<SYNC Start=1500><P>Hi" gives time 1500 and text "Hi".
					// A non-numeric value fails the parse like a read error does.
					if(parsedText.contains("<SYNC"))
					{
						// a new SYNC tag closes the previous subtitle block
						if(time!=-1) 
						{
							util.i("parse text: " + text);
							_parsedSmi.add(new smiData(time, text));
						}
						
						int first = parsedText.indexOf("=")+1;
						int second = parsedText.indexOf(">");
						time = Integer.parseInt(parsedText.substring(first, second));
						
						// E.g. "<SYNC Start=1500><P Class=KRCC>Hi" leaves "<P Class=KRCC>Hi" here
						// and "Hi" in text; with no further '>' the whole remainder is kept.
						parsedText = parsedText.substring(parsedText.indexOf(">")+1, parsedText.length());
						text = parsedText.substring(parsedText.indexOf(">")+1, parsedText.length());
						
						read = true;
					}
					else if(read) 
					{
						// Continuation lines are joined with no separator, so line breaks must
						// come from markup such as <br>, which Html.fromHtml renders.
						text += parsedText;
					} 
				}
				
				// The last block has no SYNC tag after it, so it is stored once the file ends.
				if(time!=-1)
				{
					_parsedSmi.add(new smiData(time, text));
				}
			} 
			catch(IOException | NumberFormatException ie)
			{
				util.UnitySendErrorMessage("Failed parse smi File", ie.toString());
				// The video plays on without subtitles, so the timer thread is not needed.
				_useSmi = false;
				return;
			}
		}
		
		if (!_useSmi) 
		{
			util.i("smi file missing: " + subtitlePath);	
		}
		else 
		{
			for (int i = 0; i < _parsedSmi.size(); i++) 
			{
				smiData parsedData = _parsedSmi.get(i);
				util.i("smi time: " + parsedData.gettime() + " text: " + parsedData.gettext());
			}
			
			
		}
		

		
		_subtitle.setText("");
		if (_useSmi) 
		{
			_smiThread = new Thread(new Runnable()
			{
				public void run()
				{
					// Ticks about every 300 ms until Destroy interrupts it, which ends the sleep.
					while(true)
					{
						try
						{
							// An interrupt during the sleep throws at once; one that lands during
							// sendMessage sets the flag, so the next sleep throws.
							Thread.sleep(300);
							_subtitleHandler.sendMessage(_subtitleHandler.obtainMessage());
						} 
						catch (Throwable t) 
						{
							util.i("Exit smi Thread.");
							return;
						}
					}

				}
			});
			_smiThread.start();	
		}
		
	}	

	// Updates the subtitle text to match the current playback position
	Handler _subtitleHandler = new Handler()
	{
		// Created with no looper argument, so it runs on the thread that built the dialog, the UI
		// thread when the plugin builds it. Only playing positions are sampled, so a pause freezes
		// the text.
		public void handleMessage(Message msg)
		{
			if (_videoView.isPlaying()) {
				_currentVideoPosition = _videoView.getCurrentPosition();

				// E.g. entry times {0, 1500, 4000} at position 2000 give index 1; a position
				// before the first time gives -1 and clears the text.
				_countSmi = getSyncIndex(_currentVideoPosition);
				if (_countSmi != -1) 
				{
					if (_countSmi != _prevCountSmi) 
					{
						_subtitle.setText(Html.fromHtml(_parsedSmi.get(_countSmi).gettext()));
						// A new line stays fully visible for 2000 ms, fades out over 500 ms and,
						// with fill-after, stays hidden until the next index starts a fresh
						// animation.
						AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
						fadeOut.setStartOffset(2000);
						fadeOut.setDuration(500);
						fadeOut.setFillAfter(true);
						_subtitle.startAnimation(fadeOut);
						_prevCountSmi = _countSmi;
						
						util.i("TestFadeout: " + _countSmi);
					}
				}
				else 
				{
					_subtitle.setText("");
				}
			}
		}
	};

	/**
	 * Scans from the end for the last entry whose time is at or before val, e.g. times {0, 1500,
	 * 4000} and val 4000 give 2. Returns -1 when the list is empty or val precedes the first time.
	 */
	public int getSyncIndex(long val)
	{
		for(int i = _parsedSmi.size()-1; i >= 0; i--)
		{
			if(_parsedSmi.get(i).gettime() <= val) 
			{
				return i;
			}
		}
		
		return -1;
	}

    public void onCompletion(MediaPlayer player)
    {
    	util.i("onCompletion called");
    	Destroy();
    	util.UnitySendEventMessage("Completion");
    }
    
    public void onPrepared(MediaPlayer mp) 
    {
    	util.i("onPrepared called: " + _currentVideoPosition);
		// Starts and then seeks, so when playback is prepared again the video resumes at the last
		// sampled position rather than at zero.
		mp.start();
		if(_useSmi) 
		{
			_subtitleBack.setVisibility(View.VISIBLE);    
		}
		mp.seekTo(_currentVideoPosition);
	}	
    
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	Destroy();
        	util.UnitySendEventMessage("Completion");
        	// Returning true consumes the key, so the dialog's default back handling does not also
        	// run.
        	return true;
        }
        
        return super.onKeyDown(keyCode, msg);
    }
    
    public boolean onError(MediaPlayer player, int what, int extra)
    {
    	util.e("onError called");
    	Destroy();
    	util.UnitySendErrorMessage("ErrorCode",
    			String.valueOf(what), String.valueOf(extra));
		// Returning false reports the error as unhandled to the player; Unity has already been
		// sent "ErrorCode" with the what and extra values.
		return false;
    } 
    
    /**
     * Uses hide rather than dismiss, posted to the UI thread so that callers on any thread can use
     * it.
     */
    public void Destroy()
    {
		// A hidden dialog is not shown again, so its subtitle thread ends here.
		if(_smiThread != null)
			_smiThread.interrupt();
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
	        public void run(){
	        	MoviePlayerDialog.this.hide();
	        }
        });
    }
    
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		util.i(String.format("surfaceChanged called: %d, %d", width, height));
	}	
	
	public void surfaceCreated(SurfaceHolder holder) 
	{
		util.i("surfaceCreated called");
	}
	
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		util.i("surfaceDestroyed called");
		
		// Paired with onPrepared, which shows the background again when playback is prepared.
		if(_useSmi){
			_subtitleBack.setVisibility(View.INVISIBLE);    
		}
	}
    
    private View CreateLayout(String layoutName)
    {
    	// An unknown layout name gives id 0, and inflate then throws Resources.NotFoundException.
    	int nLayoutID = _resources.getIdentifier(layoutName, "layout", _pkgName);
    	return _inflater.inflate(nLayoutID, null);
    }
    
    protected View makeSubtitleControllerView() 
    {
    	// Inflates a new view from subtitle_media on each call, with no parent attached.
    	return CreateLayout("subtitle_media");
    }
}
