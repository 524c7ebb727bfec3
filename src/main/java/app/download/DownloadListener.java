package app.download;

/**
 * Callbacks of one download request, delivered on the main thread.
 */
public interface DownloadListener {
    void onComplete(int id);

    /**
     * progress is downloadedBytes as a percentage (0-100) of totalBytes.
     */
    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);

    void onError(int id, int errorCode, String errorMessage);
}
