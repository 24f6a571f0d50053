/*
 * Exercises WebViewPlugin's web dialog. Initialize takes the Unity object name and a second
 * number. OpenWeb then shows a dialog once the main looper is idled, and the test finds the
 * dialog's views by resource name. The tests cover page loading, the "Unity" JavaScript bridge,
 * closing, hiding and showing, and the per-day skip that is kept in shared preferences. Each
 * message carries an event name and its URL or data, separated and ended by "\r\n".
 */
package com.altefen.webview;

import static com.altefen.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ftt.gbworld.aos.UnityMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {
    private static final String NOTICE = "https://example.com/notice";
    private final WebViewPlugin web = new WebViewPlugin();

    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityMainActivity.class).setup();
    }

    /**
     * Looks the id up by name in the app package. A name missing from the resources gives id 0 and
     * a null view, so the caller's click throws.
     */
    private static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName()));
    }

    /**
     * If OpenWeb shows nothing, this returns the previously shown dialog. That is why the skip
     * test counts the shown dialogs instead of trusting the result.
     */
    private Dialog open(String url) {
        web.OpenWeb(url);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void normalDialogLoadsThePageAndReportsJsCallsAndClosing() {
        web.Initialize("Board", 0);
        Dialog dialog = open(NOTICE);
        assertTrue(dialog.isShowing());
        WebView webView = view(dialog, "webview");
        assertEquals(NOTICE, shadowOf(webView).getLastLoadedUrl());

        ((WebViewPluginInterface) shadowOf(webView).getJavascriptInterface("Unity")).call("reward");
        view(dialog, "CloseButton").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // JavaScript calls and closing each send one event, in the order they happen. The close
        // event names the loaded URL.
        assertEquals(Arrays.asList("Board.EventWebView: CallFromJS\r\nreward\r\n",
                "Board.EventWebView: WebClose\r\n" + NOTICE + "\r\n"), sent());
    }

    @Test
    public void showWebViewDialogHidesAndShowsTheDialog() {
        web.Initialize("Board", 0);
        Dialog dialog = open(NOTICE);

        web.ShowWebViewDialog(false);
        assertFalse(dialog.isShowing());
        web.ShowWebViewDialog(true);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aTickedUrlIsSkippedForTheDayWhileOthersOpen() {
        web.Initialize("Board", 1);
        Dialog dialog = open(NOTICE);
        // With 1 passed to Initialize, ticking CheckButton closes the dialog (sending WebClose)
        // and marks this URL as seen for the day.
        view(dialog, "CheckButton").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        open(NOTICE);
        // No new dialog opens for the ticked URL; only a SkipURL message is sent.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(Arrays.asList("Board.EventWebView: WebClose\r\n" + NOTICE + "\r\n",
                "Board.EventWebView: SkipURL\r\n" + NOTICE + "\r\n"), sent());

        Dialog other = open("https://example.com/event");
        assertTrue(other.isShowing());
        // Only the ticked URL is skipped: a different URL still opens its own dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aKeptUrlWhoseDayHasPassedOpensAgain() {
        // Yesterday's time, in the same "yyyy-MM-dd HH:mm" form the plugin keeps as DT beside the
        // URL under WebViewDateTime_0.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000));
        util.SetStringInSharedPreferences("WebViewDateTime_0", "{\"URL\":\"" + NOTICE + "\",\"DT\":\"" + yesterday + "\"}");
        web.Initialize("Board", 1);

        assertTrue(open(NOTICE).isShowing());
        // By the time the page has opened again, the stale entry has been cleared to an empty
        // string.
        assertEquals("", util.GetStringInSharedPreferences("WebViewDateTime_0", ""));
    }
}
