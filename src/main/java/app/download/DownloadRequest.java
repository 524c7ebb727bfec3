package app.download;

import android.net.Uri;

/**
 * One file to fetch from url into the local file path held by destination.
 */
public class DownloadRequest {
    public enum RequestPriority { LOW, NORMAL, HIGH }

    final Uri url;
    Uri destination;
    RequestPriority priority = RequestPriority.NORMAL;
    DownloadListener listener;
    int id;
    volatile boolean cancelled;

    public DownloadRequest(Uri url) {
        this.url = url;
    }

    public DownloadRequest setDestination(Uri destination) {
        this.destination = destination;
        return this;
    }

    public DownloadRequest setPriority(RequestPriority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /** The download stops and reports ERROR_CANCELLED, at once or when its turn comes. */
    public void cancel() {
        cancelled = true;
    }
}
