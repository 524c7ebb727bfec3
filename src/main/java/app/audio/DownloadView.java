package app.audio;

/**
 * What FileDownloader shows of a download on the screen.
 */
public interface DownloadView {
    /** A download that playback waits for has started. */
    void onBuffering();

    /** The download that playback waits for has finished. */
    void onDialogDismissed();

    void onDownloadProgress(int progress);

    void onDownloadFailed(String message);

    /** The progress as text; the screens show the progress wheel only. */
    default void setProgressText(String text) {
    }
}
