/*
 * Drives the UtilityPlugin that the game activity itself holds, under Robolectric, and checks two
 * things: what it shows, through Android shadows, and which Unity messages it sends, read back
 * through sent(). Each test first creates a fresh UnityMainActivity. It then calls plugin methods
 * and idles the main looper wherever the work is posted there, so that the messages exist before
 * they are compared. Messages take the form "<object>.<method>: <payload>", and an empty payload
 * stands for no result.
 */
package com.altefen.utility;

import static com.altefen.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Toast;

import com.ftt.gbworld.aos.UnityMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilityPluginTest {
    private UtilityPlugin plugin;
    /**
     * This is the application context, whose system-service shadows the tests set up before they
     * call the plugin.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startGame() {
        // setup() takes the activity through create, start and resume. The next line relies on
        // that creation having made GetMainActivity return it.
        Robolectric.buildActivity(UnityMainActivity.class).setup();
        plugin = UnityMainActivity.GetMainActivity().GetUtilityPluginActivity();
    }

    @Test
    public void bundleVersionIsTheManifestVersionName() {
        plugin.GetBundleVersion();
        // The expected "1.0.0" is the versionName in the test build's manifest.
        assertEquals(Arrays.asList("UtilityPlugin.DoBundleVersion: 1.0.0"), sent());
    }

    @Test
    public void networkInfoNamesTheWifiOrNothing() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The expected message shows this SSID wrapped in double quotes, as "\"GameNet\"".
        shadowOf(wifi).setSSID("GameNet");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        plugin.GetNetworkInfo();

        // When there is no active network, the second message carries an empty payload.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        plugin.GetNetworkInfo();

        // A Wi-Fi connection is reported as the SSID and "WiFi" joined by ';'.
        assertEquals(Arrays.asList("UtilityPlugin.DoNetworkInfo: \"GameNet\";WiFi", "UtilityPlugin.DoNetworkInfo: "), sent());
    }

    @Test
    public void eachDialogButtonSendsItsLabel() {
        plugin.OkCancelAlretDialog("Quit?", "No", "Yes", "OnQuit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog cannot be cancelled, so only a button can close it, and each button sends a
        // message.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The clicks are handled through the main looper, so they have to be idled before sent()
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        plugin.OkCancelAlretDialog("Quit?", "No", "Yes", "OnQuit");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        plugin.CloseAlretDialog("Saved", "OK", "OnSaved");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The negative button sends its own label ("No") and the positive one sends "Yes". The
        // callback name given to the plugin becomes the method part of the message.
        assertEquals(Arrays.asList("UtilityPlugin.OnQuit: No", "UtilityPlugin.OnQuit: Yes", "UtilityPlugin.OnSaved: OK"), sent());
    }

    @Test
    public void aShownDialogKeepsItsOwnCallbackWhenAnotherIsAsked() {
        plugin.OkCancelAlretDialog("Quit?", "No", "Yes", "OnQuit");
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        // A second dialog is requested while the first is still open. The first dialog's button
        // must still report through OnQuit, not OnSaved.
        plugin.CloseAlretDialog("Saved", "OK", "OnSaved");

        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("UtilityPlugin.OnQuit: Yes"), sent());
    }

    @Test
    public void toastsShowTheMessageForTheAskedDuration() {
        plugin.SetToastMessage("long one", true);
        assertEquals("long one", ShadowToast.getTextOfLatestToast());
        // true gives LENGTH_LONG, and false gives LENGTH_SHORT, as checked below.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        plugin.SetToastMessage("short one", false);
        assertEquals("short one", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void vibratorRunsForTheGivenTimeUntilStopped() {
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        plugin.PlayVibrate(500);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The duration reaches the vibrator unchanged, in milliseconds.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        plugin.StopVibrate();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aPickedImageIsCopiedAndItsPathSent() throws Exception {
        ShadowActivity game = shadowOf(UnityMainActivity.GetMainActivity());
        // The picker intent is started through the main looper, so it only shows up after idling.
        plugin.GetSelectImage(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = game.peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        Uri image = Uri.parse("content://media/external/images/1");
        byte[] bytes = {1, 2, 3, 4};
        // The content resolver will now return these four bytes for the URI, so the plugin can
        // read the picked image.
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(bytes));
        // Hands the pick result back to the activity, as the picker would.
        game.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));

        String message = sent().get(0);
        String prefix = "UtilityPlugin.DoSelectImageFullName: ";
        assertTrue(message.startsWith(prefix));
        // The sent path must name a readable file holding exactly the picked bytes, so the content
        // is copied into a file and is not passed on as a URI.
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(Paths.get(message.substring(prefix.length())))));
    }

    @Test
    public void aCancelledPickSendsAnEmptyPath() {
        plugin.GetSelectImage(1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity game = shadowOf(UnityMainActivity.GetMainActivity());
        // A cancelled pick comes with no data intent, and it must still produce a message, with an
        // empty path.
        game.receiveResult(game.peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals(Collections.singletonList("UtilityPlugin.DoSelectImageFullName: "), sent());
    }
}
