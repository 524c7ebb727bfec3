/*
 * Holds process-wide playback state in static fields shared by the audio classes, plus a list that
 * maps each audio path being downloaded to its FileDownloader. AyatPlayer registers a path when it
 * starts a download and checks isDownloading before it prepares or plays that path.
 */
package app.audio;

import java.util.ArrayList;

public class PlayerState {
    public static int state = 2;
    public static int errorCount = 0;
    public static int defaultState = 1;
    public static String currentPath = "";
    public static String previousPath = "";
    public static boolean isRequested = false;
    public static int currentAyatIndex = -1;
    public static int serverIndex = 1;
    public static FileDownloader activeDownloader;
    public static String activeServerKey = "";
    public static int currentAyat = -1;
    public static int nextIndex = 0;
    public static int lastIndex = 0;
    public static int defaultIndex = 1;
    public static String lastPlayedPath = "";
    public static ArrayList<DownloadItem> pendingDownloads = new ArrayList<>();

    /**
     * audioPath is the full audio path that isDownloading and removeDownload match against.
     */
    public static void registerDownload(FileDownloader downloader, String audioPath) {
        DownloadItem item = new DownloadItem();
        item.downloader = downloader;
        item.audioPath = audioPath;
        pendingDownloads.add(item);
    }

    /**
     * Scans the whole list, and on a match also points activeDownloader at that entry's
     * downloader, with the last match winning.
     */
    public static boolean isDownloading(String path) {
        boolean found = false;
        int i = 0;
        while (i < pendingDownloads.size()) {
            String audioPath = pendingDownloads.get(i).audioPath;
            if (audioPath.equals(path)) {
                activeDownloader = pendingDownloads.get(i).downloader;
                found = true;
            }
            i++;
        }
        return found;
    }

    /**
     * Removes every entry for the path; i only advances past entries it keeps, so adjacent matches
     * are not skipped.
     */
    public static void removeDownload(String path) {
        int i = 0;
        while (i < pendingDownloads.size()) {
            String audioPath = pendingDownloads.get(i).audioPath;
            if (audioPath.equals(path)) {
                pendingDownloads.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Restores state, errorCount and defaultState to their declared starting values.
     */
    public static void resetState() {
        state = 2;
        errorCount = 0;
        defaultState = 1;
    }
}
