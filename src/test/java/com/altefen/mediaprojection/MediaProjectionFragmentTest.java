/*
 * Checks the screen recorder on the game activity. startRecording asks the system for capture with
 * request code 1, and the answer comes back through UnityMainActivity.onActivityResult. A
 * cancelled answer or a result for another code records nothing, leaves no movie file, no stored
 * result code and nothing to share, while a granted answer carrying a projection starts the
 * MediaRecorder and a virtual display the size of the video. Stopping releases that display and
 * leaves a file to share.
 */
package com.altefen.mediaprojection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.compat.Compatibility;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.view.Display;

import com.altefen.io.ProviderPath;
import com.ftt.gbworld.aos.UnityMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MediaProjectionFragmentTest {
    @Test
    public void recordingAsksForCaptureAndOnlyAGrantedAnswerOfItsOwnCodeRecords() {
        ActivityController<UnityMainActivity> game = Robolectric.buildActivity(UnityMainActivity.class).setup();
        // sShareFile is static, so it is cleared to keep an earlier recording from being shared.
        MediaProjectionFragment.sShareFile = null;

        game.get().GetMediaProjectionFragment().startRecording();
        ShadowActivity.IntentForResult request = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);

        // Answers the capture request with a cancel, then answers a request of code 2 with
        // success, both routed to the fragment through the activity.
        shadowOf(game.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Intent other = new Intent(Intent.ACTION_GET_CONTENT);
        game.get().startActivityForResult(other, 2);
        shadowOf(game.get()).receiveResult(other, Activity.RESULT_OK, new Intent());
        game.get().GetMediaProjectionFragment().stopScreenCapture();
        // Neither answer may start a recording: no movie file exists and the bundle holds no
        // result code.
        assertFalse(new File(ProviderPath.fullpath(ProviderPath.ProviderFilePath.MOVIE)).exists());
        assertFalse(game.get().getBundle().containsKey("mediaprojection_result_code"));

        MediaProjectionFragment.ShareCurrentMovie("Share", "My play");
        // the newest activity started is still the other request: no chooser
        assertEquals(other, shadowOf(game.get()).getNextStartedActivity());
    }

    /**
     * Finds the virtual display named MediaProjection, or null when no capture display exists.
     */
    private static Display captureDisplay(Activity game) {
        for (Display display : game.getSystemService(DisplayManager.class).getDisplays())
            if (display.getName().equals("MediaProjection"))
                return display;
        return null;
    }

    @Test
    @Config(qualifiers = "+land")
    public void aLandscapeRecordingCapturesTheScreenAtTheRecordersSize() throws Exception {
        // the rule that a projection needs a callback starts with target 34; this app targets 28
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
        // The +land qualifier runs this test with the screen in landscape.
        UnityMainActivity game = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        MediaProjectionFragment.sShareFile = null;
        MediaProjectionFragment recorder = game.GetMediaProjectionFragment();
        recorder.startRecording();

        // the system's granted answer carries the projection
        Binder projection = new Binder();
        // The binder is given the projection interface so the fragment can obtain a
        // MediaProjection from the granted answer.
        projection.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
        Bundle grant = new Bundle();
        grant.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtras(grant));

        // The recorder is private, so reflection reads it to inspect its shadow's state and video
        // size.
        Field field = MediaProjectionFragment.class.getDeclaredField("mMediaRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder media = Shadow.extract((MediaRecorder) field.get(recorder));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, media.getState());
        Display capture = captureDisplay(game);
        // Comparing width x height as one string shows both sizes in a failure message.
        assertEquals(media.getVideoWidth() + "x" + media.getVideoHeight(), capture.getWidth() + "x" + capture.getHeight());

        recorder.stopScreenCapture();
        assertNull(captureDisplay(game));
        assertNotNull(MediaProjectionFragment.sShareFile);
        // Overrides are global, so they are cleared for later tests.
        Compatibility.clearOverrides();
    }
}
