/*
 * Plays one ruku file on the service's shared MediaPlayer and reports each aya to the view as its
 * end-time marker passes. play derives the ruku's first aya, aya count and lead markers from the
 * Cache1 tables, seeks to the service's ruku position and starts the player. It then hands this
 * object to the service's ProgressTracker, which calls checkMarkers on a timer so that startAyat
 * publishes each new aya. The completion listener either loops the file or marks the service
 * completed and notifies AyatPlayer.
 */
package app.audio;

import android.media.MediaPlayer;

import com.zenlator.libquran.Cache1;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays one ruku file ("SSS-RR.mp3") on the service's MediaPlayer, from the marker the service's
 * ruku position names, and tells the screen as each aya starts. Each marker is the time at which
 * an aya ends; markers beyond the ruku's aya count come first (the Bismillah). At the end of the
 * file the next ruku follows through AyatPlayer.
 */
public class AudioPlayer {
    public boolean rukuEnd = false;
    private PlaybackView view;
    private ArrayList<Integer> markers = new ArrayList<>();
    private ArrayList<Integer> secondaryMarkers;
    private String secondaryPath;
    private boolean autoNext = true;
    private boolean repeat = false;
    private String suraId;
    private String currentSura;
    private float speed = 1.0f;
    private int marker;
    private int firstAyat;
    private int ayatCount;
    private int leadMarkers;

    public void setView(PlaybackView view) {
        this.view = view;
    }

    public void setMarkers(ArrayList<Integer> markers) {
        this.markers = markers;
    }

    public void setSecondaryMarkers(ArrayList<Integer> secondaryMarkers) {
        this.secondaryMarkers = secondaryMarkers;
    }

    public void setSecondaryPath(String secondaryPath) {
        this.secondaryPath = secondaryPath;
    }

    public void setAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setSuraId(String suraId) {
        this.suraId = suraId;
    }

    public void setCurrentSura(String currentSura) {
        this.currentSura = currentSura;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void reset() {
        marker = 0;
        PlaybackService.getInstance().progressTracker.stopTracking();
    }

    public void play(String path, String folder, String relativePath, String fileName) {
        PlaybackService service = PlaybackService.getInstance();
        // Global ruku index: the sura's entry from ArrSuraRoukh, minus one, plus the two-digit
        // ruku number in the file name, minus one; for "002-03.mp3" the number part adds 2.
        int ruku = Cache1.ArrSuraRoukh(Integer.parseInt(suraId) - 1) - 1 + Integer.parseInt(fileName.substring(4, 6)) - 1;
        firstAyat = Cache1.ArrRoukh(ruku) - 1;
        // Aya count is the next ruku's first aya minus this ruku's first aya.
        ayatCount = Cache1.ArrRoukh(ruku + 1) - 1 - firstAyat;
        // Markers beyond the aya count come first; for example, 8 markers for 7 ayas give 1 lead
        // marker.
        leadMarkers = Math.max(0, markers.size() - ayatCount);
        // Clamps the requested start to the last marker so that a position past the file's end
        // cannot index out of range.
        marker = Math.min(service.rukuPosition, markers.size() - 1);

        MediaPlayer player = service.player;
        try {
            player.reset();
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            // A file that cannot be opened ends playback here; markers, tracking and the
            // completion listener stay as they were.
            view.onPlaybackStopped();
            return;
        }
        service.mediaPlayer = player;
        // Marker n starts where marker n-1 ends, scaled by speed; for example, marker 2 with
        // markers[1] = 12000 at speed 1 seeks to 12000 ms.
        if (marker > 0)
            player.seekTo((int) (markers.get(marker - 1) * speed));
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onCompleted();
            }
        });
        player.start();
        service.completed = false;
        startAyat();
        service.progressTracker.startTracking(this);
    }

    /** Called by the progress tracker: moves to the next aya once the playing one has ended. */
    void checkMarkers() {
        PlaybackService service = PlaybackService.getInstance();
        // Advances at most one marker per tick and never past the last one, and only while the
        // player is actually playing.
        if (marker < markers.size() - 1 && service.player.isPlaying()
                && service.player.getCurrentPosition() >= markers.get(marker) * speed) {
            marker++;
            startAyat();
        }
    }

    private void startAyat() {
        PlaybackService service = PlaybackService.getInstance();
        // Lead markers all map to firstAyat; with leadMarkers 1 and firstAyat 7, markers 0 and 1
        // give aya 7 and marker 2 gives aya 8.
        int ayat = firstAyat + Math.max(0, marker - leadMarkers);
        // Duration is the gap to the previous marker; marker 0 counts from the start of the file.
        service.ayatDuration = markers.get(marker) - (marker == 0 ? 0 : markers.get(marker - 1));
        service.currentAyatId = ayat;
        view.onAyatStarted(String.valueOf(ayat), service.ayatDuration);
    }

    private void onCompleted() {
        PlaybackService service = PlaybackService.getInstance();
        service.progressTracker.stopTracking();
        if (repeat) {
            // Restarting a completed player begins at the file's start, so the marker goes back to
            // 0 without a seek.
            marker = 0;
            service.player.start();
            startAyat();
            service.progressTracker.startTracking(this);
            return;
        }
        service.completed = true;
        // Points past the ruku's last aya, so the aya that follows becomes the current one.
        service.currentAyatId = firstAyat + ayatCount;
        view.onAyatChanged();
        if (autoNext)
            service.ayatPlayer.onStatusChanged("COMPLETED");
    }
}
