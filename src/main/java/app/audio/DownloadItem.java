package app.audio;

/**
 * Pairs a FileDownloader with a display label.
 */
public class DownloadItem {
    FileDownloader downloader;
    String label;
}
