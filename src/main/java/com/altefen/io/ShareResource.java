/*
 * Saves screenshot bytes as a PNG named by the current time in the pictures game folder and
 * registers it with the media scanner. It also shares either that screenshot or a given video
 * through a chooser, using a FileProvider content URI. The static sScreenCaptureFile links the two
 * screenshot methods, so ShareScreenShot sends nothing until a save has succeeded. Every method
 * reaches the activity through UnityMainActivity.
 */
package com.altefen.io;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;

import com.ftt.gbworld.aos.UnityMainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareResource {
	 public static File sScreenCaptureFile;
	 public static String dateName() {
	    	// Names have one-second resolution, so two saves within the same second get the same
	    	// name, and the later write truncates and replaces the earlier file.
	    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	    	return dateFormat.format(new Date());
	    }

	public static void ShareRecorder(File videofile, String title, String message)
	{
    	// The authority must match a FileProvider declared for this app whose paths cover the
    	// file; otherwise getUriForFile throws IllegalArgumentException.
    	final Uri videoUri = FileProvider.getUriForFile(UnityMainActivity.GetAndroidActivity().getApplicationContext(), "com.ftt.gbworld.aos.fileprovider", videofile);

    	Intent shareIntent = ShareCompat.IntentBuilder.from(UnityMainActivity.GetAndroidActivity()).setType("video/mp4")
    	        .setSubject(message)
    	        .setStream(videoUri)
    	        .setChooserTitle(title)
    	        .createChooserIntent()
    	        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	UnityMainActivity.GetAndroidActivity().startActivity(shareIntent);
	}

	public static void SaveScreenShot(byte[] data)
	{
		ProviderPath.CheckAndMakeDirectory(ProviderPath.fullpath(ProviderPath.ProviderFilePath.IMAGE));

		File file = ProviderPath.CreateFile(ProviderPath.fullpath(ProviderPath.ProviderFilePath.IMAGE), ShareResource.dateName(), "png");
		// Cleared first, so after a failed save a later share sends no older screenshot.
		sScreenCaptureFile = null;
		try (FileOutputStream stream = new FileOutputStream(file)) {
    		stream.write(data);
			stream.flush();
			stream.close();
			// Set only after the write succeeds, so a failed write leaves the field null.
			sScreenCaptureFile = file;
			// Scanning adds the file to the media store so gallery apps can list it; the
			// completion callback does nothing.
			MediaScannerConnection.scanFile(UnityMainActivity.GetAndroidActivity().getApplicationContext(),
					new String[] { sScreenCaptureFile.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {

						}
                    });
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void ShareScreenShot(String title, String message)
	{
		// Returns silently when no screenshot has been saved.
		if(sScreenCaptureFile == null)
			return;

    	final Uri imageUri = FileProvider.getUriForFile(UnityMainActivity.GetAndroidActivity().getApplicationContext(), "com.ftt.gbworld.aos.fileprovider", sScreenCaptureFile);

    	Intent shareIntent = ShareCompat.IntentBuilder.from(UnityMainActivity.GetAndroidActivity()).setType("image/png")
    	        .setSubject(message)
    	        .setStream(imageUri)
    	        .setChooserTitle(title)
    	        .createChooserIntent()
    	        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	UnityMainActivity.GetAndroidActivity().startActivity(shareIntent);
	}
}
