/*
 * Checks that ShareResource shares nothing until a screenshot is saved, then writes the saved
 * bytes unchanged to a folder under the public Pictures directory and shares that file through a
 * chooser as an image/png content URI with read access granted.
 */
package com.altefen.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ftt.gbworld.aos.UnityMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareResourceTest {
    private Activity game;

    @Before
    public void startGame() {
        // on a phone the public folders lie inside external storage, where the FileProvider looks
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The saved file is static and outlives a test, so each test starts with no screenshot.
        ShareResource.sScreenCaptureFile = null;
        game = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
    }

    @Test
    public void aSavedScreenshotIsSharedThroughTheFileProvider() throws Exception {
        ShareResource.ShareScreenShot("Share", "My score");
        // Without a saved file, sharing starts no activity at all.
        assertNull(shadowOf(game).getNextStartedActivity());

        // Any few bytes will do; the test only checks that they are written back unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        ShareResource.SaveScreenShot(png);
        File saved = ShareResource.sScreenCaptureFile;
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GHOSTBUSTERSWORLD"),
                saved.getParentFile());
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));

        ShareResource.ShareScreenShot("Share", "My score");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The read grant on the chooser lets the receiving app open the content URI.
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.ftt.gbworld.aos.fileprovider", stream.getAuthority());
        // The URI ends with the saved file's name, tying it to that file.
        assertEquals(saved.getName(), stream.getLastPathSegment());
    }
}
