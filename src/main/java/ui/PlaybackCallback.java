package ui;

/**
 * The screen that starts and stops the recitation.
 */
public interface PlaybackCallback {
    void onPlayRequested();

    void onPlaybackStopped();
}
