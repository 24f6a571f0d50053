/*
 * Records the screen to an MP4 through MediaProjection, MediaRecorder and a virtual display, and
 * can share the last finished recording. When no capture consent is stored, startRecording
 * launches the consent screen. The activity must pass the result to onActivityResult, which stores
 * it and starts again. stopScreenCapture stops and releases everything, publishes the file as
 * sShareFile for ShareCurrentMovie, and writes the consent into the main activity's bundle, which
 * the constructor reads back. The static sIsRecording is shared by all instances.
 */
package com.altefen.mediaprojection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ftt.gbworld.aos.UnityMainActivity;
import com.altefen.io.ProviderPath;
import com.altefen.io.ShareResource;

import java.io.File;

public class MediaProjectionFragment {
    private static final int REQUEST_MEDIA_PROJECTION = 1;
    /**
     * Static, so while any instance is recording, no instance can start another recording.
     */
    private static boolean sIsRecording = false;

    private MediaProjection _projection;
    private MediaProjectionManager _projectionMgr;
    private VirtualDisplay _virtualDisplay;

    /**
     * Capture consent is stored only on RESULT_OK, which is -1, so a code of 0 or null data means
     * no consent is held yet.
     */
    private Intent _resultData;
    private int _resultCode;

    private MediaRecorder mMediaRecorder;

    /**
     * True only between a successful prepare and stop; it decides whether stop must stop and
     * release the recorder.
     */
    private boolean CanRecordable = false;
    private File _file;

    /**
     * Last finished recording; it stays set until a later recording replaces it.
     */
    public static File sShareFile;

    public static void ShareCurrentMovie(String title, String message){
		 if(sShareFile == null)
			 return;

		//SNS등에 공유하기
		 ShareResource.ShareRecorder(sShareFile, title, message);
	 }

    /**
     * Restores a consent saved by an earlier stopScreenCapture, so the user is not asked again.
     */
    public MediaProjectionFragment(@Nullable Bundle savedInstanceState){
        if(savedInstanceState != null){
            _resultCode = savedInstanceState.getInt("mediaprojection_result_code");
            _resultData = savedInstanceState.getParcelable("mediaprojection_result_data");
        }
        _projectionMgr = (MediaProjectionManager) UnityMainActivity.GetAndroidActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

	private MediaProjection CreateProjection(int result, Intent intent)
	{
    	if(_projectionMgr == null)
    		_projectionMgr = (MediaProjectionManager) UnityMainActivity.GetAndroidActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    	this._projection = _projectionMgr.getMediaProjection(result, intent);
    	return _projection;
	}

    public void startRecording() {
        startScreenCapture();
    }

	private void startScreenCapture() {
    	// Asks for consent and returns; recording continues from onActivityResult once the user
    	// accepts.
    	if (_resultCode == 0 || _resultData == null) {
    		UnityMainActivity.GetAndroidActivity().startActivityForResult(_projectionMgr.createScreenCaptureIntent(),REQUEST_MEDIA_PROJECTION);
    		return;
    	}

    	if(sIsRecording)
    		return;
    	
    	// Any earlier projection is stopped before a new one is made from the stored consent.
    	if(_projection != null)
    		_projection.stop();
    	_projection = null;
    	
    	this._projection = CreateProjection(_resultCode, _resultData);
    	// Set before setup so a second call returns early; it is cleared again if prepare or start
    	// fails.
    	sIsRecording = true;
    	
    	DisplayMetrics info = ScreenDensity.GetScreenDensity(UnityMainActivity.GetAndroidActivity());
    	mMediaRecorder = new MediaRecorder();
    	 mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
	    mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
	    // MediaRecorder needs sources set before the output format, and the format set before
	    // size, encoders and output file; prepare must come last.
	    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	    mMediaRecorder.setVideoFrameRate(30);
	    // The profile can be null, which selects the fixed 1280x720 fallback below.
	    CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
		int width = 1280;
		int height = 1280;

		if(camcorderProfile == null)
		{
		    if(info.widthPixels > info.heightPixels) {
                width = 1280;
                height = 720;
            }
		    else {
                width = 720;
                height = 1280;
            }
		    mMediaRecorder.setVideoSize(width, height);
		}
		else {
            // Profile sizes are landscape, so a portrait screen swaps them: a 1280x720 profile on
            // a 1080x1920 screen gives width 720 and height 1280.
            if(info.widthPixels > info.heightPixels) {
                width = camcorderProfile.videoFrameWidth;
                height = camcorderProfile.videoFrameHeight;
                mMediaRecorder.setVideoSize(width, height);
            }
            else {
                width = camcorderProfile.videoFrameHeight;
                height = camcorderProfile.videoFrameWidth;
                mMediaRecorder.setVideoSize(width, height);
            }
        }

		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
	    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        ProviderPath.CheckAndMakeDirectory(ProviderPath.fullpath(ProviderPath.ProviderFilePath.MOVIE));

        _file = ProviderPath.CreateFile(ProviderPath.fullpath(ProviderPath.ProviderFilePath.MOVIE), ShareResource.dateName(), "mp4");
	    mMediaRecorder.setOutputFile(_file.getAbsolutePath());
	    // 6000*1000 is 6,000,000 bits per second.
	    mMediaRecorder.setVideoEncodingBitRate(6000*1000);
	    try {
	    	 mMediaRecorder.prepare();
	    	 CanRecordable = true;
	    	}
	    catch (Exception e) {
	    	 Log.v("Unity", "Can not Recordable");
	    	 // On prepare failure the recorder and projection are released and both flags cleared,
	    	 // so stopScreenCapture returns at once.
	    	 mMediaRecorder.release();
	    	 if(_projection != null)
	    	 	_projection.stop();
	    	 _projection = null;

             CanRecordable = false;
	    	 sIsRecording = false;
	    	}

    	if(CanRecordable) {

            // The recorder's input surface is the display's sink, sized to the same width and
            // height as the video.
            _virtualDisplay = VirtualDisplayFactory.createDisplay(_projection, mMediaRecorder.getSurface(), info, width, height, new IVirtualDisplay() {
                @Override
                public void onPaused() {
                }

                @Override
                public void onResumed() {
                }

                @Override
                public void onStopped() {
                }
            });

            try{
                mMediaRecorder.start();
            }
            catch (Exception e) {
                Log.v("Unity", "can not start mediarecorder");
                // A failed start tears down recorder, display and projection so the next
                // startRecording begins clean.
                mMediaRecorder.release();
                _virtualDisplay.release();
                _virtualDisplay = null;
                _projection.stop();
                _projection = null;
                CanRecordable = false;

                sIsRecording = false;
            }
        }
    }

    public void stopScreenCapture() {
        if (!sIsRecording)
            return;
        
        sIsRecording = false;

        if(CanRecordable){
        	boolean bErrorValue = false;
        	
        	try{
        		// stop throws when the recorder received no valid data, for example when stopped
        		// right after starting; the file is then deleted.
        		mMediaRecorder.stop();
        	}catch(Exception ex){
        		bErrorValue = true;
        	}
        	// The recorder is released whether or not stop succeeded.
        	mMediaRecorder.release();
        	
        	if(bErrorValue)
	        {
	            _file.delete();
	            _file = null;
	        }
        	
        	CanRecordable = false;
        	mMediaRecorder = null;
        }

        if(_projection != null){
            _projection.stop();
            _projection = null;
        }

        if (_virtualDisplay != null){
        	_virtualDisplay.release();
        	_virtualDisplay = null;
        }

        // After a failed stop _file is null, so sShareFile keeps the previous recording.
        if(_file != null){
        	sShareFile = _file;
        	MediaScannerConnection.scanFile(UnityMainActivity.GetAndroidActivity().getApplicationContext(),
        			new String[] { sShareFile.getAbsolutePath() }, null,
        			new MediaScannerConnection.OnScanCompletedListener() {
        				@Override
        				public void onScanCompleted(String path, Uri uri) {

        				}
                    });
        }

        // Keep the projection result so a later instance can be created from the saved bundle
        if (_resultData != null && UnityMainActivity.GetMainActivity().getBundle() != null){
            UnityMainActivity.GetMainActivity().getBundle().putInt("mediaprojection_result_code", _resultCode);
            UnityMainActivity.GetMainActivity().getBundle().putParcelable("mediaprojection_result_data", _resultData);
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results for other requests are ignored, and so is a refused consent.
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return;
        }
        
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Stored before the retry so startScreenCapture gets past its consent check.
        this._resultCode = resultCode;
        this._resultData = data;
        startScreenCapture();
    }
};
