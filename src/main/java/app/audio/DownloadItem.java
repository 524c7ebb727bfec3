package app.audio;

/**
 * Pairs a FileDownloader with the full audio path it downloads.
 */
public class DownloadItem {
    FileDownloader downloader;
    String audioPath;
}
