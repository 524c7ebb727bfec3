package app.audio;

import java.util.ArrayList;

/**
 * Static state shared by every AyatPlayer instance and the downloader; it survives recreate.
 * resetState restores only state, errorCount and defaultState.
 */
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
    public static String activeFileKey = "";
    public static int currentAyat = -1;
    public static int nextIndex = 0;
    public static int lastIndex = 0;
    public static int defaultIndex = 1;
    public static String lastPlayedPath = "";
    public static ArrayList<DownloadItem> pendingDownloads = new ArrayList<>();

    /**
     * label is the full audio path that isDownloading and removeDownload match against.
     */
    public static void registerDownload(FileDownloader downloader, String label) {
        DownloadItem item = new DownloadItem();
        item.downloader = downloader;
        item.label = label;
        pendingDownloads.add(item);
    }

    /**
     * Scans every entry and, as a side effect, sets activeDownloader to the last matching
     * downloader.
     */
    public static boolean isDownloading(String path) {
        boolean found = false;
        int i = 0;
        while (i < pendingDownloads.size()) {
            String label = pendingDownloads.get(i).label;
            if (label.equals(path)) {
                activeDownloader = pendingDownloads.get(i).downloader;
                found = true;
            }
            i++;
        }
        return found;
    }

    public static void removeDownload(String path) {
        int i = 0;
        while (i < pendingDownloads.size()) {
            String label = pendingDownloads.get(i).label;
            if (label.equals(path)) {
                pendingDownloads.remove(i);
            } else {
                i++;
            }
        }
    }

    public static void resetState() {
        state = 2;
        errorCount = 0;
        defaultState = 1;
    }
}
