/*
 * Robolectric tests of the audio rules. They cover marker parsing and trimming per ruku, the turn
 * order of download servers and their timed return, finishing or discarding a download by its
 * length, tracking downloads by path, the storage folder, the delay table and when playback is
 * off. Each test starts from Host.reset's cleared static state and freshly initialised
 * preferences. Tests reach AyatPlayer through proxy screens that ignore every call.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.zenlator.libquran.Cache1;
import com.zenlator.qurantv.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.download.DownloadListener;
import app.helper.AppUtils;
import app.helper.PreferenceStore;
import app.helper.StoragePathHelper;
import quran.QuranData;

@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears static players, the server pool and PlayerState, so values one test sets, such as
        // speed or serverIndex, do not carry into the next.
        Host.reset();
        PreferenceStore.init(app);
    }

    /** A screen that answers false, 0 or null to everything. */
    private static <T> T screen(Class<T> type) {
        // Each interface method answers false when it returns boolean, 0 when it returns int, and
        // null otherwise, which also serves void methods.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
                method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null));
    }

    private AyatPlayer player() {
        return new AyatPlayer(app, screen(PlaybackView.class), screen(AudioStateListener.class));
    }

    @Test
    public void timeMarkersAreMillisecondsDividedByTheSpeed() {
        AyatPlayer player = player();
        // "0:01:02.5" is 62 s 500 ms = 62500, and "1:00:00" is 3600000 at the default speed. At
        // speed 1.25 the first becomes 62500 / 1.25 = 50000. An empty list yields the single value
        // 10000000.
        assertEquals(Arrays.asList(62500, 3600000), player.parseTimeMarkers(new ArrayList<>(Arrays.asList("0:01:02.5", "1:00:00"))));
        PlaybackService.getInstance().speed = 1.25f;
        assertEquals(Arrays.asList(50000), player.parseTimeMarkers(new ArrayList<>(Arrays.asList("0:01:02.5"))));
        assertEquals(Arrays.asList(10000000), player.parseTimeMarkers(new ArrayList<>()));
    }

    /**
     * Fills a list with markers 1000, 2000, … up to markers × 1000, lets the private trimMarkers
     * cut it in place for the given sura and ayat id, and returns how many are left.
     */
    private static int trim(AyatPlayer player, String sura, int ayatId, int markers) {
        player.ayatId = ayatId;
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 1; i <= markers; i++) list.add(i * 1000);
        ReflectionHelpers.callInstanceMethod(player, "trimMarkers",
                ClassParameter.from(String.class, sura), ClassParameter.from(ArrayList.class, list));
        return list.size();
    }

    @Test
    public void onlyTheFirstRukuOfSurasOtherThan1And9KeepsOneExtraMarker() throws Exception {
        // QuranData reads its cache from dataDir, so the startCache asset is copied into the files
        // folder before initialising.
        Files.copy(app.getAssets().open("q/startCache"), new File(app.getFilesDir(), "startCache").toPath());
        QuranData.dataDir = app.getFilesDir().getPath();
        QuranData.initialize(Robolectric.buildActivity(Activity.class).get());
        AyatPlayer player = player();
        // This is the ayat id the test uses for sura 9: one less than Cache1.ArrSura(8).
        int sura9 = Cache1.ArrSura(8) - 1;
        // Suras 1 and 9 each lose one marker, from 8 and from 7. The first ruku of sura 2 keeps
        // all 8. Given 9, it keeps 8, so only one extra marker survives.
        assertEquals(7, trim(player, "001", 0, 8));
        assertEquals(6, trim(player, "009", sura9, 7));
        assertEquals(8, trim(player, "002", 7, 8));
        assertEquals(8, trim(player, "002", 7, 9)); // two extra: one goes
        assertEquals(13, trim(player, "002", 14, 14)); // second ruku of sura 2: 2:8-2:20

        // Each row holds the ayat id stored as temp_ayat_id, the marker count, and 1 if
        // checkRukuBoundary must report a mismatch. For example, aya 0 matches with 7 markers and
        // mismatches with 8.
        int[][] idMarkersMismatch = {{0, 7, 0}, {0, 8, 1}, {sura9, 6, 0}, {7, 8, 0}, {7, 7, 1}, {14, 13, 0}, {14, 14, 1}};
        for (int[] c : idMarkersMismatch) {
            PreferenceStore.putInt("temp_ayat_id", c[0]);
            assertEquals(c[1] + " markers for aya " + c[0], c[2] == 1, player.checkRukuBoundary("", "", c[1], false));
        }
    }

    @Test
    public void serversAreTakenInTurnSkippingReleasedOnes() {
        AyatPlayer player = player();
        // The folder name contains a space, which the URL must carry as %20.
        ReflectionHelpers.setField(player, "primaryFolder", "Abdul Baasit");
        ReflectionHelpers.setField(player, "secondaryFolder", "English");
        ReflectionHelpers.setField(player, "audioFileName", "002-01.mp3");
        ReflectionHelpers.setField(player, "ayatXmlFileName", "002-01.xml");
        // Starting from Host.reset's serverIndex 1, the first call picks q1 for both mp3 and xml
        // under Audio/Script and leaves the index at 2.
        player.resolveServerUrls();
        assertEquals("https://q1.recitations.qurantv.test:8443/Audio/Script/Abdul%20Baasit/002-01.mp3",
                ReflectionHelpers.getField(player, "remoteAudioUrl"));
        assertEquals("https://q1.recitations.qurantv.test:8443/Audio/Script/Abdul%20Baasit/002-01.xml",
                ReflectionHelpers.getField(player, "remoteXmlUrl"));
        assertEquals(2, PlayerState.serverIndex);

        // With q2 released, the turn skips to q3 and the index moves to 4.
        ServerPool.getInstance().releaseServer("q2");
        player.resolveServerUrls();
        assertEquals("q3", PlayerState.activeServerKey);
        assertEquals(4, PlayerState.serverIndex);

        // With q10 released and the index at 10, the turn wraps round to q1.
        ServerPool.getInstance().releaseServer("q10");
        PlayerState.serverIndex = 10;
        player.resolveServerUrls();
        assertEquals("q1", PlayerState.activeServerKey);
        assertEquals(2, PlayerState.serverIndex);

        // Source 1 builds the URL from the secondary folder under Audio/Translation. Here the test
        // expects q3 while serverIndex stays at 2.
        player.playSource = 1;
        player.resolveServerUrls();
        assertEquals("https://q3.recitations.qurantv.test:8443/Audio/Translation/English/002-01.mp3",
                ReflectionHelpers.getField(player, "remoteAudioUrl"));
        assertEquals(2, PlayerState.serverIndex);
    }

    /**
     * Starts a download of the file under a Script URL, then drives the pending task's listener by
     * hand: first a progress report giving reportedTotal as the total length, then completion.
     */
    private static void finish(FileDownloader downloader, File file, long reportedTotal) {
        downloader.startDownload("x:/Script/" + file.getName(), file.getPath(), "", file.getName(), "");
        DownloadListener listener = ReflectionHelpers.getField(PlaybackService.getInstance().pendingTask, "listener");
        listener.onProgress(downloader.downloadId, reportedTotal, 0, 0);
        listener.onComplete(downloader.downloadId);
    }

    @Test
    public void anMp3IsWrittenUnderItsANameRenamedWhenWholeAndAFileOfTheWrongLengthIsDeleted() throws Exception {
        FileDownloader downloader = new FileDownloader(() -> { }, screen(DownloadView.class));
        File xml = new File(tmp.getRoot(), "002-01.xml"), stale = new File(tmp.getRoot(), "002-01.mp3"), whole = new File(tmp.getRoot(), "002-02.mp3");
        File stalePart = new File(tmp.getRoot(), "002-01a.mp3"), wholePart = new File(tmp.getRoot(), "002-02a.mp3");
        // what each download has written when it reports completion
        for (File f : new File[] {xml, stalePart, wholePart}) Files.write(f.toPath(), new byte[5]);
        // Marks the whole mp3 as downloading, so the test can see completion clear that mark.
        PlayerState.registerDownload(downloader, whole.getPath());
        // The xml is kept although 5 bytes arrived against a total of 9. An mp3 is written under
        // its name with "a" before the extension. On completion it is renamed if its length equals
        // the reported total (5 = 5) and deleted if not (5 ≠ 9).
        finish(downloader, xml, 9);
        finish(downloader, stale, 9);
        finish(downloader, whole, 5);
        assertTrue(xml.exists());
        assertFalse(stale.exists());
        assertFalse(stalePart.exists());
        assertFalse(wholePart.exists());
        assertEquals(5, whole.length());
        assertFalse(PlayerState.isDownloading(whole.getPath()));
    }

    @Test
    public void aReleasedServerComesBackAfter30MinutesInTheOrderReleased() {
        ServerPool pool = ServerPool.getInstance();
        pool.releaseServer("q3");
        // The main looper's clock moves only through idleFor, so q3 is released at 0 minutes and
        // q5 at 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        pool.releaseServer("q5");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        // At 30 minutes only q3 is back. q5 returns at 40 minutes, with the id "5".
        assertTrue(pool.serverIds.containsKey("q3"));
        assertFalse(pool.serverIds.containsKey("q5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals("5", pool.serverIds.get("q5"));
    }

    @Test
    public void downloadsAreTrackedByPath() {
        // Null arguments suffice, because these downloaders are never started.
        FileDownloader first = new FileDownloader(null, null), second = new FileDownloader(null, null);
        PlayerState.registerDownload(first, "/a/001-01.mp3");
        PlayerState.registerDownload(second, "/a/002-01.mp3");
        assertTrue(PlayerState.isDownloading("/a/001-01.mp3"));
        // After two registrations, the first downloader stays active. Removing its path hands that
        // role to the second.
        assertSame(first, PlayerState.activeDownloader);
        assertFalse(PlayerState.isDownloading("/a/003-01.mp3"));
        PlayerState.removeDownload("/a/001-01.mp3");
        assertFalse(PlayerState.isDownloading("/a/001-01.mp3"));
        assertTrue(PlayerState.isDownloading("/a/002-01.mp3"));
        assertSame(second, PlayerState.activeDownloader);
        // a download registered twice
        PlayerState.registerDownload(first, "/a/004-01.mp3");
        PlayerState.registerDownload(first, "/a/004-01.mp3");
        PlayerState.removeDownload("/a/004-01.mp3");
        assertFalse(PlayerState.isDownloading("/a/004-01.mp3"));
    }

    @Test
    public void theSdCardFolderSkipsASecondVolumeThatIsNotMounted() {
        File primary = new File(tmp.getRoot(), "emulated/0/QuranMajeed");
        Context noCard = new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                // The second volume comes back as null, so the path must come from the first
                // volume.
                return new File[] {primary, null};
            }
        };
        assertEquals(primary.getPath(), StoragePathHelper.getStoragePath(noCard));
    }

    @Test
    public void delaySettingsAndWhenThereIsNothingToPlay() {
        // With ayatDuration at 3000 ms, each setting 0 to 7 must give the millisecond value at the
        // same position in the table.
        PlaybackService.getInstance().ayatDuration = 3000;
        int[] millis = {0, 1500, 3000, 1000, 2000, 3000, 4000, 0};
        for (int delay = 0; delay < millis.length; delay++)
            assertEquals(millis[delay], AppUtils.getDelayMillis(delay));

        // Playback is on by default. It is off once the reciter is None with no translation named,
        // on again when English is the translation, and off when translation_check_English is
        // false.
        assertFalse(AppUtils.isPlaybackDisabled("English"));
        PreferenceStore.putString("RECITER", "None");
        assertTrue(AppUtils.isPlaybackDisabled("English"));
        PreferenceStore.putString("translation_name", "English");
        assertFalse(AppUtils.isPlaybackDisabled("English"));
        PreferenceStore.putBoolean("translation_check_English", false);
        assertTrue(AppUtils.isPlaybackDisabled("English"));
    }
}
