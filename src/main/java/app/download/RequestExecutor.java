/*
 * Runs download requests on a fixed thread pool whose queue orders tasks by priority and then by
 * id. add assigns the id and queues a Task; run calls download and posts exactly one onComplete or
 * onError to the listener on the main thread. download follows redirects by hand, streams the body
 * into the destination file, and posts progress whenever the whole percentage changes. Every
 * failure becomes a DownloadError carrying one of the ERROR_ codes.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads requests over HTTP(S) on a fixed pool of threads, higher priority first and otherwise
 * in the order added, writing straight to each destination and reporting to the request's listener
 * on the main thread. Ids are unique within the process and start at 1.
 */
public class RequestExecutor {
    public static final int ERROR_FILE = 1001;
    public static final int ERROR_HTTP = 1002;
    public static final int ERROR_NETWORK = 1004;
    public static final int ERROR_REDIRECT = 1005;
    public static final int ERROR_NOT_FOUND = 1006;
    public static final int ERROR_HTTP_STATUS = 1007;
    public static final int ERROR_CANCELLED = 1008;
    private static final int MAX_REDIRECTS = 5;
    /**
     * Static, so ids keep increasing across every executor in the process.
     */
    private static final AtomicInteger lastId = new AtomicInteger();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor pool;

    public RequestExecutor(int threadPoolSize) {
        // Core size equals max size, so all threads stay alive and the unbounded priority queue
        // orders the waiting Tasks through their compareTo.
        pool = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<>());
    }

    /**
     * Queues the request and returns its id.
     */
    public int add(DownloadRequest request) {
        // The id is set before execute because compareTo falls back to it once the task is queued.
        request.id = lastId.incrementAndGet();
        pool.execute(new Task(request));
        return request.id;
    }

    private void run(DownloadRequest request) {
        try {
            download(request);
            mainHandler.post(() -> request.listener.onComplete(request.id));
        } catch (DownloadError e) {
            mainHandler.post(() -> request.listener.onError(request.id, e.code, e.getMessage()));
        }
    }

    private void download(DownloadRequest request) throws DownloadError {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.url.toString());
            for (int redirects = 0; ; redirects++) {
                checkCancelled(request);
                connection = (HttpURLConnection) url.openConnection();
                // Redirects are followed manually so that each hop is counted and checked for
                // cancellation.
                connection.setInstanceFollowRedirects(false);
                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    break;
                } else if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new DownloadError(ERROR_NOT_FOUND, "HTTP 404: " + url);
                } else if (status >= 400) {
                    throw new DownloadError(ERROR_HTTP_STATUS, "HTTP " + status + ": " + url);
                } else if (status < 300) {
                    throw new DownloadError(ERROR_HTTP, "Unhandled HTTP " + status + ": " + url);
                }
                String location = connection.getHeaderField("Location");
                // redirects counts from 0, so up to 5 redirects are followed and a sixth 3xx
                // response fails.
                if (location == null || redirects == MAX_REDIRECTS) {
                    throw new DownloadError(ERROR_REDIRECT, "Redirect not followed: " + url);
                }
                connection.disconnect();
                // Resolves a relative Location against the current URL.
                url = new URL(url, location);
            }
            // The length is -1 when the server does not send one.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = openFile(request)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = 0;
                postProgress(request, total, 0, 0);
                int n;
                while ((n = in.read(buffer)) != -1) {
                    checkCancelled(request);
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        throw new DownloadError(ERROR_FILE, e.toString());
                    }
                    done += n;
                    // Example: total 200000 and done 8192 give 4; progress is posted only when
                    // this whole percentage changes.
                    int newPercent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (newPercent != percent) {
                        percent = newPercent;
                        postProgress(request, total, done, percent);
                    }
                }
                // With an unknown length, the final report uses the byte count as the total and
                // reports 100.
                if (total < 0) {
                    postProgress(request, done, done, 100);
                } else if (done != total) {
                    // A body shorter than the declared length counts as a network failure, and the
                    // partial file stays on disk.
                    throw new DownloadError(ERROR_NETWORK, "Connection closed after " + done + " of " + total + " bytes");
                }
            }
        } catch (MalformedURLException | RuntimeException e) {
            throw new DownloadError(ERROR_HTTP, e.toString());
        } catch (IOException e) {
            throw new DownloadError(ERROR_NETWORK, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // The parent folders are made as needed.
    private static OutputStream openFile(DownloadRequest request) throws DownloadError {
        File file = new File(request.destination.getPath());
        File folder = file.getParentFile();
        // The result of mkdirs is ignored; a folder that cannot be made surfaces as ERROR_FILE
        // when the stream opens.
        if (folder != null) {
            folder.mkdirs();
        }
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw new DownloadError(ERROR_FILE, e.toString());
        }
    }

    private static void checkCancelled(DownloadRequest request) throws DownloadError {
        // Checked before each connection and each buffer, so a cancelled request that is still
        // queued fails as soon as it is dequeued.
        if (request.cancelled) {
            throw new DownloadError(ERROR_CANCELLED, "Cancelled");
        }
    }

    private void postProgress(DownloadRequest request, long total, long done, int percent) {
        mainHandler.post(() -> request.listener.onProgress(request.id, total, done, percent));
    }

    private static class DownloadError extends Exception {
        final int code;

        DownloadError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private class Task implements Runnable, Comparable<Task> {
        final DownloadRequest request;

        Task(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            RequestExecutor.this.run(request);
        }

        // Higher priority first, then lower id.
        @Override
        public int compareTo(Task other) {
            // Comparing the other priority to this one reverses the enum order, so HIGH runs
            // before NORMAL, and NORMAL before LOW.
            int byPriority = other.request.priority.compareTo(request.priority);
            return byPriority != 0 ? byPriority : Integer.compare(request.id, other.request.id);
        }
    }
}
