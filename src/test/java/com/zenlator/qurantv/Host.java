package com.zenlator.qurantv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.audio.PlaybackService;
import app.audio.PlayerState;
import app.audio.ServerPool;
import app.billing.BillingManager;
import app.helper.AppUtils;
import quran.QuranData;
import java.nio.file.Files;

import audioserver.AudioServer;

/**
 * What the device and the outside world give the app, under Robolectric: media the players can
 * open, the audio server stand-in, the looper running, and the hand-over between activities.
 */
public class Host {
    public static final int AUDIO_SERVER_PORT = 8443;

    /**
     * Every audio file opens with the length it has at 16 kbit/s (the bit rate of the project's
     * recitation files), each background video has one track, and the display draws a frame only
     * when the clock reaches it.
     */
    public static void configure() {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo((int) (new File((String) ReflectionHelpers.getField(source, "dataSource")).length() / 2), 0));
        for (int id : new int[] {R.raw.clouds, R.raw.clouds_mountains, R.raw.cosmos, R.raw.earth, R.raw.greenery_plains}) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource("android.resource://com.zenlator.qurantv/" + id),
                    MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 90), new byte[4096]);
        }
    }

    /**
     * The app keeps its players, billing manager and playback state in static fields, which live
     * as long as the process; each test starts from a fresh process's state.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(PlaybackService.class, "instance", null);
        ReflectionHelpers.setStaticField(BillingManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ServerPool.class, "instance", null);
        ((java.util.List<?>) ReflectionHelpers.getStaticField(com.android.billingclient.api.a_2.class, "owned")).clear();
        PlayerState.resetState();
        PlayerState.currentPath = PlayerState.previousPath = PlayerState.lastPlayedPath = PlayerState.activeServerKey = "";
        PlayerState.isRequested = false;
        PlayerState.currentAyatIndex = PlayerState.currentAyat = -1;
        PlayerState.serverIndex = PlayerState.defaultIndex = 1;
        PlayerState.nextIndex = PlayerState.lastIndex = 0;
        PlayerState.activeDownloader = null;
        PlayerState.pendingDownloads.clear();
        AppUtils.purchaseDialog = null;
        AppUtils.forcePurchaseDialog = false;
        QuranData.cache = null;
    }

    public static AudioServer startAudioServer(File root) throws Exception {
        return AudioServer.start(root, AUDIO_SERVER_PORT, new File("target/audio-server/server.p12"), "qurantv".toCharArray());
    }

    /** Writes a ruku the server can serve: its markers (ends of ayat, in seconds) and a 16 kbit/s sized mp3. */
    public static void writeRuku(File root, String reciter, String name, double... ends) throws Exception {
        File folder = new File(root, "Audio/Script/" + reciter);
        folder.mkdirs();
        StringBuilder xml = new StringBuilder("<markers>\n");
        for (int i = 0; i < ends.length; i++)
            xml.append(String.format("<marker aya=\"%d\" time=\"0:00:%05.2f\"/>\n", i + 1, ends[i]));
        Files.write(new File(folder, name + ".xml").toPath(), xml.append("</markers>\n").toString().getBytes());
        Files.write(new File(folder, name + ".mp3").toPath(), new byte[(int) (ends[ends.length - 1] * 2000) + 1000]);
    }

    /** Runs the main looper for ms of its clock, letting background threads work between steps. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Starts the splash as the launcher does and follows it to the activity it opens. */
    public static <T extends Activity> T launch(Class<? extends Activity> splash, String category, Class<T> next)
            throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(category);
        Robolectric.buildActivity(splash, launcher).setup();
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(10);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        T activity = Robolectric.buildActivity(next, started).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        if (surface != null) {
            // the display creates the SurfaceView's surface once the window shows
            for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceCreated(surface.getHolder());
        }
        return activity;
    }
}
