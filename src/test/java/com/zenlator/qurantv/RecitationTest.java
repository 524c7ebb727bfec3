/*
 * Plays recitations against a local AudioServer that serves ruku files written into a temporary
 * folder for two reciters. It follows the SELECTEDAYATID preference over looper time to see which
 * ayas the screen goes through. The server starts once for the class and stops after it, and each
 * test resets the host and launches through the splash. The tests cover the bundled first ruku,
 * downloading a missing ruku, failure toasts, pause and resume, and switching reciter or sura
 * while playing.
 */
package com.zenlator.qurantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.PlaybackService;
import app.audio.ServerPool;
import app.helper.AppUtils;
import app.helper.PreferenceStore;
import audioserver.AudioServer;

@RunWith(RobolectricTestRunner.class)
public class RecitationTest {
    /**
     * RECITER is the default reciter, whose sura 1 ruku the splash copies; OTHER has only server
     * copies.
     */
    private static final String RECITER = "As-Sudays-Shraym", OTHER = "Mahir-Al-Muayqali";
    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();
    private static AudioServer server;
    /** Looper time at which each value seen by ayat() appeared. */
    private final List<Long> at = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server gets sura 2's first ruku for RECITER and the first rukus of suras 1 and 2 for
        // OTHER. Sura 3 is absent, which the failure test relies on.
        Host.writeRuku(root.getRoot(), RECITER, "002-01", 1, 2, 3, 4, 5, 6, 7, 8);
        Host.writeRuku(root.getRoot(), OTHER, "001-01", 3, 6, 9, 12, 15, 18, 21);
        Host.writeRuku(root.getRoot(), OTHER, "002-01", 2, 4, 6, 8, 10, 12, 14, 16);
        server = Host.startAudioServer(root.getRoot());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Host.reset();
        Host.configure();
    }

    private static MainActivity launch() throws InterruptedException {
        return Host.launch(StartUpActivity.class, Intent.CATEGORY_LAUNCHER, MainActivity.class);
    }

    /** The SELECTEDAYATID values the screen goes through in ms of looper time, polled every 100 ms. */
    private List<Integer> ayat(long ms) throws InterruptedException {
        List<Integer> seen = new ArrayList<>();
        for (long t = 0; t < ms; t += 100) {
            Host.run(100);
            int id = PreferenceStore.getInt("SELECTEDAYATID", 0);
            // Only changes are recorded, each with the uptime at which it was first seen, so a run
            // of the same id yields one entry.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != id) {
                seen.add(id);
                at.add(SystemClock.uptimeMillis());
            }
        }
        return seen;
    }

    private static String tag(MainActivity main) {
        return main.findViewById(R.id.playbtn).getTag().toString();
    }

    @Test
    public void playsTheBundledRukuAyaByAyaThenFetchesAndPlaysTheNextRuku() throws Exception {
        MainActivity main = launch();
        List<Integer> seen = ayat(28000); // 0: no aya reported yet
        // Ids 1 to 7 come from the bundled ruku, and 8 to 14 from 002-01, which is fetched from
        // the server.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14), seen);
        // Within the bundled ruku, consecutive ayas change about 2 s apart, give or take 100 ms.
        for (int k = 2; k <= 7; k++)
            assertEquals(2000, at.get(k) - at.get(k - 1), 100);
        assertEquals("Aya 7", ((TextView) main.findViewById(R.id.seek_progress)).getText().toString());
        assertTrue(new File(main.getFilesDir(), RECITER + "/002-01.mp3").exists());
    }

    @Test
    public void anAyaWhoseRukuIsOnTheServerDownloadsWithTheWheelThenPlaysFromThatAya() throws Exception {
        PreferenceStore.init(RuntimeEnvironment.getApplication());
        // Id 10 lies in sura 2's first ruku, which is not bundled, so playback must download it
        // first.
        PreferenceStore.putInt("SELECTEDAYATID", 10);
        MainActivity main = launch();
        Host.run(1500); // the splash's 1.5 s start happens in its last step
        // the free version also shows its purchase offer
        Dialog loading = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.progressWheel) != null).findFirst().get();
        assertTrue(loading.isShowing());
        // the download ends on its own thread; until the screen hears of it, the ruku stays under its temporary name
        Thread.sleep(2000);
        assertFalse(new File(main.getFilesDir(), RECITER + "/002-01.mp3").exists());
        // Once the screen runs, playback goes from aya 10 to 14 and both the .xml and .mp3 files
        // are in place.
        List<Integer> seen = ayat(8000);
        assertFalse(loading.isShowing());
        assertEquals(Arrays.asList(10, 11, 12, 13, 14), seen);
        assertTrue(new File(main.getFilesDir(), RECITER + "/002-01.xml").exists());
        assertTrue(new File(main.getFilesDir(), RECITER + "/002-01.mp3").exists());
    }

    @Test
    public void aMissingFileOrNoNetworkShowsTheFailureAndStops() throws Exception {
        PreferenceStore.init(RuntimeEnvironment.getApplication());
        PreferenceStore.putInt("SELECTEDAYATID", 294); // sura 3, whose first ruku the server lacks
        MainActivity main = launch();
        Host.run(5000);
        assertEquals("Download failed: file not found on the server", ShadowToast.getTextOfLatestToast());
        assertEquals("stopped", tag(main));
        assertFalse(ServerPool.getInstance().serverIds.containsKey("q1")); // the server it asked

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the default network inactive, a play tap fails at once with the no-connection toast
        // and stays stopped.
        shadowOf(cm).setDefaultNetworkActive(false);
        main.findViewById(R.id.playbtn).performClick();
        assertEquals("Download failed: No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals("stopped", tag(main));
    }

    @Test
    public void playButtonPausesEverythingAndPlaysAgainFromTheSelectedAya() throws Exception {
        MainActivity main = launch();
        Host.run(5000);
        MediaPlayer player = PlaybackService.getInstance().player;
        // Pausing stops the player, pauses the video and marks the aya animation paused, so the
        // selection holds at 2 for three seconds.
        main.findViewById(R.id.playbtn).performClick();
        assertFalse(player.isPlaying());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(main.videoView).getCurrentVideoState());
        assertTrue((boolean) ReflectionHelpers.getField(main.ayaAnimation, "paused"));
        assertEquals("stopped", tag(main));
        assertEquals(Arrays.asList(2), ayat(3000));

        // Play starts again from the selected aya 2 and then moves on to 3.
        main.findViewById(R.id.playbtn).performClick();
        assertEquals(Arrays.asList(2, 3), ayat(2500));
        assertEquals("playing", tag(main));
    }

    private static void pick(MainActivity main, int tab, int position) throws InterruptedException {
        // the double-click guard's last click time lives on from earlier tests, whose clocks ran further
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
        main.findViewById(tab).performClick();
        Host.run(200);
        // The card at this position must already be laid out after the 200 ms wait, or the holder
        // look-up returns null.
        main.listView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view).performClick();
    }

    @Test
    public void reciterOrSuraChosenWhilePlayingRestartsThereAndBackReleasesThePlayer() throws Exception {
        MainActivity main = launch();
        Host.run(4000);
        pick(main, R.id.reciter, 3);
        assertEquals(Arrays.asList(2, 3), ayat(4500));
        // The downloaded sura 1 ruku under OTHER shows that the card picked was OTHER, and
        // playback restarts at the current aya 2.
        assertTrue(new File(main.getFilesDir(), OTHER + "/001-01.mp3").exists());

        pick(main, R.id.sura, 1);
        // Picking sura 2 restarts at id 8, playing OTHER's 002-01 after fetching it.
        assertEquals(Arrays.asList(8, 9), ayat(5000));
        assertTrue(new File(main.getFilesDir(), OTHER + "/002-01.mp3").exists());

        PlaybackService service = PlaybackService.getInstance();
        main.onBackPressed();
        // Back releases the player to its END state and replaces the service instance, and the
        // selection then stays at 9.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.player).getState());
        assertNotSame(service, PlaybackService.getInstance());
        assertEquals(Arrays.asList(9), ayat(2000));
    }
}
