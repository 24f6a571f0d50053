/*
 * Checks MoviePlayerPlugin's dialog: its SMI subtitles, how it plays with a bad or missing
 * subtitle file, and the messages it sends Unity when playback ends, is closed or fails. Each test
 * builds the activity, writes any subtitle file into the app's files folder, starts the player
 * through play and then drives the VideoView shadow, sleeping briefly so the dialog's subtitle
 * thread can act before the main looper is idled.
 */
package com.altefen.movieplayer;

import static com.altefen.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.ftt.gbworld.aos.UnityMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
    /**
     * Three blocks starting at 0, 1500 and 4000 ms, each holding one line of text.
     */
    private static final String SMI = "<SAMI>\n<BODY>\n"
            + "<SYNC Start=0><P Class=KRCC>하나\n"
            + "<SYNC Start=1500><P Class=KRCC>둘\n"
            + "<SYNC Start=4000><P Class=KRCC>셋\n"
            + "</BODY>\n</SAMI>\n";

    private File movies;

    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityMainActivity.class).setup();
        movies = RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * Views are found by resource name, as the player's own layouts are looked up at run time.
     */
    private static <T extends View> T view(View root, String id) {
        return root.findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName()));
    }

    private static MoviePlayerDialog play(File video, File subtitle) {
        new MoviePlayerPlugin().Init("Movie", "Intro", video.getPath(), subtitle.getPath());
        // Idling runs whatever Init queued on the main looper, so the dialog exists before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (MoviePlayerDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Starts playback, moves to the position and waits for the subtitle thread, then idles so its
     * text reaches the view. For example, 2000 ms lies between the blocks at 1500 and 4000 and
     * gives the second block's text, while 5000 lies past the last block and keeps showing that
     * block.
     */
    private static String subtitleAt(MoviePlayerDialog dialog, int position) throws InterruptedException {
        VideoView video = view(dialog.getWindow().getDecorView(), "videoView");
        video.start();
        video.seekTo(position);
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) view(dialog.getWindow().getDecorView(), "subTitleText")).getText().toString();
    }

    @Test
    public void subtitlesFollowThePlaybackPositionUpToTheLastBlock() throws Exception {
        File smi = new File(movies, "intro.smi");
        Files.write(smi.toPath(), SMI.getBytes(Charset.forName("MS949")));
        MoviePlayerDialog dialog = play(new File(movies, "intro.mp4"), smi);

        assertTrue(dialog.isShowing());
        assertEquals("둘", subtitleAt(dialog, 2000));
        assertEquals("셋", subtitleAt(dialog, 5000));

        // closing the player ends its subtitle thread
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The short wait gives the subtitle thread time to see the dialog close and log its exit.
        Thread.sleep(100);
        assertTrue(ShadowLog.getLogsForTag("MoviePlayer").stream().anyMatch(log -> log.msg.endsWith("Exit smi Thread.")));
    }

    @Test
    public void aSyncTimeThatIsNotANumberPlaysTheVideoWithoutSubtitles() throws Exception {
        File smi = new File(movies, "intro.smi");
        Files.write(smi.toPath(), "<SYNC Start=1.5s><P>하나\n".getBytes(Charset.forName("MS949")));
        MoviePlayerDialog dialog = play(new File(movies, "intro.mp4"), smi);

        assertTrue(dialog.isShowing());
        // An unparsable start time is reported as an SMI parse error with the exception, yet the
        // dialog still shows.
        assertTrue(sent().get(0).startsWith("Movie.ErrorMoviePlayer: Failed parse smi File\r\njava.lang.NumberFormatException"));
        assertEquals("", subtitleAt(dialog, 2000));
    }

    @Test
    public void withoutAnSmiFileNoSubtitleShows() throws Exception {
        MoviePlayerDialog dialog = play(new File(movies, "intro.mp4"), new File(movies, "intro.srt"));

        // With no SMI file to read, the subtitle background stays hidden and no text appears.
        assertEquals(View.INVISIBLE, view(dialog.getWindow().getDecorView(), "subtitleBack").getVisibility());
        assertEquals("", subtitleAt(dialog, 2000));
    }

    @Test
    public void endCloseBackAndErrorHideThePlayerAndTellUnity() throws Exception {
        MoviePlayerDialog dialog = play(new File(movies, "intro.mp4"), new File(movies, "intro.smi"));
        VideoView video = view(dialog.getWindow().getDecorView(), "videoView");

        // The completion listener hides the dialog and reports Completion.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // the controller is anchored by the video view once its player is prepared
        Field controllerField = MoviePlayerDialog.class.getDeclaredField("_mediaController");
        controllerField.setAccessible(true);
        AdsMediaController controller = (AdsMediaController) controllerField.get(dialog);
        // Anchoring builds the controller view, which is when its title and close listener are
        // applied.
        controller.setAnchorView(video);
        assertEquals("Intro", ((TextView) view(controller, "mediaTitle")).getText().toString());
        view(controller, "closeButton").performClick();

        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);

        // The completion, the close button and the back key each report Completion; the error
        // reports the what and extra codes passed in, here 1 and -1004.
        assertEquals(Arrays.asList("Movie.EventMoviePlayer: Completion\r\n", "Movie.EventMoviePlayer: Completion\r\n",
                "Movie.EventMoviePlayer: Completion\r\n", "Movie.ErrorMoviePlayer: ErrorCode\r\n1\r\n-1004\r\n"), sent());
    }

    @Test
    public void preferencesKeepStringsForUnity() {
        util.SetStringInSharedPreferences("lastMovie", "intro");
        assertEquals("intro", util.GetStringInSharedPreferences("lastMovie", ""));
    }
}
