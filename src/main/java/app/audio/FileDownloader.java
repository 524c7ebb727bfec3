/*
 * Downloads files through a RequestExecutor and keeps the shared static PlayerState and
 * PlaybackService in step, so that playback can start once the needed file arrives. An mp3 is
 * written under a temporary name ending in "a.mp3" and renamed when it completes. startDownload
 * queues a request, records its id and part path, and marks it as the script or the translation
 * download by its URL. The listener built for that request then handles progress display,
 * completion and errors. Progress reports record each download's total size, so that on completion
 * or error a part file whose length differs can be deleted before any rename.
 */
package app.audio;

import android.content.Context;
import android.net.Uri;

import com.zenlator.qurantv.R;

import app.download.DownloadRequest;
import app.download.DownloadListener;
import app.download.RequestExecutor;
import app.helper.AppUtils;

import java.io.File;
import java.util.HashMap;

public class FileDownloader {
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 1;
    private RequestExecutor requestQueue = new RequestExecutor(DOWNLOAD_THREAD_POOL_SIZE);
    private boolean enabled = true;
    private int attempts = 0;
    private String url;
    int downloadId;
    private String translationFile;
    private String scriptFile;
    /**
     * Ids of the most recent script and translation requests. finalizeFile renames a completed
     * download only when its id equals one of them.
     */
    int translationId;
    int scriptId;
    private String serverKey;
    private MediaPlayerHost host;
    private DownloadView view;
    private String partFilePath;
    /**
     * Both maps are keyed by the download id as a string. filePaths holds the part path stored
     * when the request is queued, and fileSizes holds the total byte count last reported by
     * onProgress.
     */
    private HashMap<String, String> filePaths;
    private HashMap<String, Long> fileSizes;

    public FileDownloader(MediaPlayerHost host, DownloadView view) {
        this.host = host;
        this.view = view;
        filePaths = new HashMap<>();
        fileSizes = new HashMap<>();
    }


    /**
     * Deletes a download's part file only if onProgress recorded a total size and the file on disk
     * differs from it, for example 5000 bytes recorded but 4200 on disk. Paths containing "xml"
     * are never touched, and a download that sent no progress report is left alone.
     */
    private void deleteStaleFile(int id) {
        if (fileSizes.containsKey(String.valueOf(id))) {
            long staleFileSize = fileSizes.get(String.valueOf(id));
            String filePath = filePaths.get(String.valueOf(id));
            if (!filePath.contains("xml")) {
                File file = new File(filePath);
                if (file.exists() && staleFileSize != file.length()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * The request URL gets "?" plus clientTag appended, so "x/Script/1.mp3" with tag "t" is
     * fetched as "x/Script/1.mp3?t".
     */
    public void startDownload(String url, String localPath, String path, String fileName, String clientTag) {
        // An mp3 is written to a temporary name first, so "/sd/001.mp3" becomes "/sd/001a.mp3",
        // which finalizeFile later renames back.
        if (localPath.contains("mp3")) {
            this.partFilePath = localPath.replace(".mp3", "a.mp3");
        } else {
            this.partFilePath = localPath;
        }
        this.url = url;
        DownloadListener downloadListener = new DownloadListener() {

            @Override
            public void onComplete(int id) {
                // Removing a short file first means finalizeFile finds no part file to rename, so
                // an incomplete download never takes the final name.
                deleteStaleFile(id);
                finalizeFile(id);
                String filePath = filePaths.get(String.valueOf(id));
                PlayerState.removeDownload(localPath);
                // When a translation path has been recorded, the tracked indices are pointed at
                // the translation, so the block below treats it as the last file to wait for.
                if (!filePath.contains("xml") &&
                        filePaths.get(String.valueOf(translationId)) != null) {
                    PlayerState.lastIndex = translationId;
                    PlayerState.nextIndex = 0;
                    PlayerState.currentPath = fileName;
                }
                if (PlaybackService.getInstance().keepReadyFlag) {
                    PlaybackService.getInstance().keepReadyFlag = false;
                }
                // Only the download PlayerState tracks as last closes the dialog and may resume
                // playback, and only while the service is waiting and downloadMode is 1. A
                // completed id equal to nextIndex clears the current path but neither marks the
                // script ready nor plays.
                if (PlayerState.lastIndex == id) {
                    view.onDialogDismissed();
                    if (PlayerState.previousPath.equals(path)) {
                        PlayerState.previousPath = "";
                    }
                    if (PlayerState.currentPath.equals(fileName)) {
                        PlayerState.currentPath = "";
                        if (id != PlayerState.nextIndex) {
                            PlaybackService.getInstance().scriptReady = true;
                            PlayerState.currentAyatIndex = -1;
                        }
                        if (PlaybackService.getInstance().isWaitingToPlay() && PlaybackService.getInstance().downloadMode == 1 && id != PlayerState.nextIndex) {
                            PlayerState.currentAyatIndex = -1;
                            host.playCurrent();
                        }
                    }
                }
            }

            @Override
            public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                // Recorded on every report, before the filter below, so deleteStaleFile can
                // compare sizes for any download of this instance.
                fileSizes.put(String.valueOf(id), totalBytes);
                if ((PlayerState.lastIndex == id || PlayerState.nextIndex == id) &&
                        PlayerState.currentPath.equals(fileName)) {
                    // PlayerState is shared, so while another FileDownloader is the active one,
                    // this instance's progress is not shown.
                    if (PlayerState.activeDownloader == null || PlayerState.activeDownloader != FileDownloader.this) {
                        return;
                    }
                    view.setProgressText("" + progress);
                    view.onDownloadProgress(progress);
                }
            }

            @Override
            public void onError(int id, int errorCode, String errorMessage) {
                showError(errorCode);
                PlayerState.currentAyatIndex = -1;
                PlayerState.currentPath = "";
                // Releases the server stored by setServerKey, so the key should be set before starting.
                ServerPool.getInstance().releaseServer(serverKey);
                deleteStaleFile(id);
                PlayerState.removeDownload(localPath);
            }
        };
        DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(url + "?" + clientTag))
                .setDestination(Uri.parse(this.partFilePath)).setPriority(DownloadRequest.RequestPriority.HIGH)
                .setListener(downloadListener);
        downloadId = this.requestQueue.add(downloadRequest);
        PlaybackService.getInstance().pendingTask = downloadRequest;
        // Stored under the id returned by the queue, because the listener callbacks receive only
        // the id and use it to find the path.
        filePaths.put(String.valueOf(downloadId), this.partFilePath);
        if (url.contains(".mp3")) {
            // In translation-only mode every mp3 is treated as the script download. Otherwise only
            // URLs containing "Script" are, and URLs containing "Translation" set translationId
            // and nextIndex instead. URLs without ".mp3" are queued but never classified.
            if (url.contains("Script") || AppUtils.isTranslationOnlyMode()) {
                // keepReadyFlag, which onComplete clears, lets a download start without resetting
                // scriptReady.
                if (!PlaybackService.getInstance().keepReadyFlag) {
                    PlaybackService.getInstance().scriptReady = false;
                }
                scriptId = downloadId;
                PlayerState.lastIndex = scriptId;
                PlayerState.currentPath = fileName;
                PlayerState.previousPath = path;
                scriptFile = this.partFilePath;
                // The buffering state is shown only when this file was the last one played or
                // nothing has been played yet.
                if (PlayerState.lastPlayedPath.equals(fileName) || PlayerState.lastPlayedPath.equals("")) {
                    view.onBuffering();
                }
            } else if (url.contains("Translation")) {
                translationId = downloadId;
                PlayerState.nextIndex = downloadId;
                translationFile = this.partFilePath;
            }
        }
    }

    /**
     * Maps an executor error code to a localized message. HTTP, HTTP status and redirect errors
     * share one text, and other codes show nothing. Any exception while resolving the string is
     * swallowed, so no message appears.
     */
    public void showError(int errorCode) {
        try {
            Context applicationContext = AppUtils.getContext();
            switch (errorCode) {
                case RequestExecutor.ERROR_HTTP:
                    view.onDownloadFailed(applicationContext.getApplicationContext().getResources().getString(R.string.download_failed_error));
                    break;
                case RequestExecutor.ERROR_NETWORK:
                    view.onDownloadFailed(applicationContext.getApplicationContext().getResources().getString(R.string.download_failed_internet));
                    break;
                case RequestExecutor.ERROR_HTTP_STATUS:
                    view.onDownloadFailed(applicationContext.getApplicationContext().getResources().getString(R.string.download_failed_error));
                    break;
                case RequestExecutor.ERROR_REDIRECT:
                    view.onDownloadFailed(applicationContext.getApplicationContext().getResources().getString(R.string.download_failed_error));
                    break;
                case RequestExecutor.ERROR_CANCELLED:
                    view.onDownloadFailed(applicationContext.getApplicationContext().getResources().getString(R.string.download_failed_cancel));
                    break;
                case RequestExecutor.ERROR_FILE:
                    view.onDownloadFailed(applicationContext.getApplicationContext().getResources().getString(R.string.download_failed_file));
                    break;
                case RequestExecutor.ERROR_NOT_FOUND:
                    view.onDownloadFailed(applicationContext.getApplicationContext().getResources().getString(R.string.download_failed_no_file));
                    break;
            }
        } catch (Exception e) {

        }
    }

    // Renames a finished "a.mp3" download to its final ".mp3" name
    public void finalizeFile(int id) {
        // The path is taken from scriptFile or translationFile rather than filePaths, so only ids
        // matching scriptId or translationId are considered.
        String filePath;
        if (id == scriptId) {
            filePath = scriptFile;
        } else if (id == translationId) {
            filePath = translationFile;
        } else {
            filePath = "";
        }
        if (!filePath.contains("xml")) {
            if (new File(filePath).exists()) {
                // Replaces each "a.mp3" in the path, turning "/sd/001a.mp3" into "/sd/001.mp3".
                String newFilePath = filePath.replace("a.mp3", ".mp3");
                File oldFile = new File(filePath);
                File newFile = new File(newFilePath);
                oldFile.renameTo(newFile);
            }
        }
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }
}
