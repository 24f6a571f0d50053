package com.altefen.mediaprojection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.altefen.io.ProviderPath;
import com.ftt.gbworld.aos.UnityMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaProjectionFragmentTest {
    @Test
    public void recordingAsksForCaptureAndOnlyAGrantedAnswerOfItsOwnCodeRecords() {
        ActivityController<UnityMainActivity> game = Robolectric.buildActivity(UnityMainActivity.class).setup();
        MediaProjectionFragment.sShareFile = null;

        game.get().GetMediaProjectionFragment().startRecording();
        ShadowActivity.IntentForResult request = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);

        shadowOf(game.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Intent other = new Intent(Intent.ACTION_GET_CONTENT);
        game.get().startActivityForResult(other, 2);
        shadowOf(game.get()).receiveResult(other, Activity.RESULT_OK, new Intent());
        game.get().GetMediaProjectionFragment().stopScreenCapture();
        assertFalse(new File(ProviderPath.fullpath(ProviderPath.ProviderFilePath.MOVIE)).exists());
        assertFalse(game.get().getBundle().containsKey("mediaprojection_result_code"));

        MediaProjectionFragment.ShareCurrentMovie("Share", "My play");
        // the newest activity started is still the other request: no chooser
        assertEquals(other, shadowOf(game.get()).getNextStartedActivity());
    }
}
