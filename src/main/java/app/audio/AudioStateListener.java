package app.audio;

/**
 * The screen that shows the recitation as it plays.
 */
public interface AudioStateListener extends DownloadView {
    /** Aya ayatId (0-based) has started and lasts duration ms. */
    void onAyatStarted(String ayatId, int duration);

    /** A ruku has ended; PlaybackService.getCurrentAyatId is the aya that follows it. */
    void onAyatChanged();

    String getCurrentUrl();

    boolean isActive();

    int getPlayerState();

    int getBufferedPercent();

    int getDuration();

    void onRangeChanged(int start, int end);

    default void onSeekChanged(int position) {
    }

    default void onAudioChanged(String path) {
    }

    default void onAudioReady(String path) {
    }

    default void onStatusUpdate(String message) {
    }
}
