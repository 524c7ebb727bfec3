package app.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import app.download.DownloadRequest;
import app.helper.PreferenceStore;

/**
 * The one recitation player: owns the MediaPlayer and the playback state that AyatPlayer,
 * AudioPlayer, FileDownloader and the screens share.
 */
public class PlaybackService {
    private static PlaybackService instance;

    public MediaPlayer player = new MediaPlayer();
    /** The player while it holds a recitation file; null before the first file and after a release. */
    public MediaPlayer mediaPlayer;
    public ProgressTracker progressTracker = new ProgressTracker();
    /** The download last queued; Back cancels it. */
    public DownloadRequest pendingTask;
    /** 1 while the screen wants the recitation to play, 0 after a stop. */
    public int downloadMode = 0;
    public float speed = 1.0f;
    public int rangeStart;
    public int rangeEnd;
    public boolean wholeSurah;
    public boolean keepReadyFlag;
    public boolean scriptReady;
    public boolean primaryPrepared;
    public boolean nextQueued;
    public boolean waitingForNext;
    public boolean fromContentProvider;
    public AssetFileDescriptor primaryAudioDescriptor;
    public AssetFileDescriptor primaryXmlDescriptor;
    public AssetFileDescriptor secondaryAudioDescriptor;
    public AssetFileDescriptor secondaryXmlDescriptor;

    int playerState;
    int ayatId;
    int currentAyatId;
    int ayatDuration;
    int rukuNumber;
    /** The marker of the ruku file that playback starts at. */
    int rukuPosition;
    boolean rukuEnd;
    boolean secondaryMode;
    boolean sameAudio;
    boolean stopping;
    boolean completed;
    AyatPlayer ayatPlayer;

    public static PlaybackService getInstance() {
        if (instance == null) {
            synchronized (PlaybackService.class) {
                if (instance == null)
                    instance = new PlaybackService();
            }
        }
        return instance;
    }

    /**
     * True while the recitation should play but no audio sounds, as while the file it needs
     * downloads; a finished download then starts it.
     */
    public boolean isWaitingToPlay() {
        return downloadMode == 1 && !player.isPlaying();
    }

    public boolean isNotPlaying() {
        return !player.isPlaying();
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isPrepared() {
        return mediaPlayer != null;
    }

    public boolean hasSecondaryAudio() {
        return secondaryMode;
    }

    public void setSecondaryMode(boolean secondaryMode) {
        this.secondaryMode = secondaryMode;
    }

    public void setPlayerState(int playerState) {
        this.playerState = playerState;
    }

    public void setSameAudio(boolean sameAudio) {
        this.sameAudio = sameAudio;
    }

    public void setStopping(boolean stopping) {
        this.stopping = stopping;
    }

    public void setRukuEnd(boolean rukuEnd) {
        this.rukuEnd = rukuEnd;
    }

    public void setRukuNumber(int rukuNumber) {
        this.rukuNumber = rukuNumber;
    }

    public void setRukuPosition(int rukuPosition) {
        this.rukuPosition = rukuPosition;
    }

    public void setAyatId(int ayatId) {
        this.ayatId = ayatId;
    }

    public void setAyatPlayer(AyatPlayer ayatPlayer) {
        this.ayatPlayer = ayatPlayer;
    }

    /** The aya (0-based) that playback was last asked to start at. */
    public int getAyatId() {
        return ayatId;
    }

    /** How long the aya that plays now lasts, in ms. */
    public int getAyatDuration() {
        return ayatDuration;
    }

    /** The aya (0-based) that plays now, or after a ruku has ended the one that follows it. */
    public int getCurrentAyatId() {
        return currentAyatId;
    }

    public void applySpeed() {
        speed = PreferenceStore.getFloat("SPEED", 1.0f);
    }

    public void pausePlayback() {
        if (player.isPlaying())
            player.pause();
    }

    public void stopPlayer() {
        progressTracker.stopTracking();
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    /** Replaces the released player with a new one. */
    public void releasePlayer() {
        player = new MediaPlayer();
        mediaPlayer = null;
    }

    /** Ends the service; the next getInstance starts a new one. */
    public void release() {
        progressTracker.clearCallbacks();
        player.release();
        instance = null;
    }

    /**
     * Follows the position of the playing file so that AudioPlayer can report each aya as its time
     * marker is reached.
     */
    public static class ProgressTracker {
        private static final int INTERVAL_MS = 50;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private AudioPlayer audioPlayer;
        private final Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                if (audioPlayer != null) {
                    handler.postDelayed(this, INTERVAL_MS);
                    audioPlayer.checkMarkers();
                }
            }
        };

        void startTracking(AudioPlayer audioPlayer) {
            this.audioPlayer = audioPlayer;
            handler.removeCallbacks(checkTask);
            handler.postDelayed(checkTask, INTERVAL_MS);
        }

        public void stopTracking() {
            handler.removeCallbacks(checkTask);
        }

        public void clearCallbacks() {
            handler.removeCallbacksAndMessages(null);
        }

        public void reset() {
            audioPlayer = null;
        }
    }
}
