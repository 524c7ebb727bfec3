/*
 * Plays a source's first video track onto a Surface in real time. The constructor opens the source
 * and picks the track. PlayTask runs play() on a new thread, and decode() moves samples from the
 * MediaExtractor into a MediaCodec, then hands each decoded frame to the surface when the clock
 * reaches its presentation time. Callers and the play thread share the stop flag, the loop flag
 * and PlayTask's State, which callers can wait on. A player plays only once, because play()
 * releases the extractor.
 */
package util;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

/**
 * Plays the video track of a Uri onto a Surface with MediaExtractor and MediaCodec, each frame at its
 * presentation time. Play it on its own thread with {@link PlayTask}.
 */
public class VideoPlayer {
    /**
     * Each dequeue call waits at most 10 ms, so an idle codec holds up the stop-flag check only
     * briefly per call.
     */
    private static final long TIMEOUT_US = 10000;

    /** Hears about each frame sent to the surface. */
    public interface FrameListener {
        default void postRender(long presentationTimeUsec) {
        }
    }

    /** Hears, on the main thread, that playback has ended. */
    public interface StopListener {
        void onVideoCompleted();
    }

    private final MediaExtractor extractor = new MediaExtractor();
    private final Surface surface;
    private final FrameListener frameListener;
    private final MediaFormat format;
    private volatile boolean stopRequested;
    private boolean loop;

    /**
     * Opens the video. An android.resource Uri needs a Context to be resolved; it is taken from the
     * listener that is one (the activity showing the video).
     */
    public VideoPlayer(Uri uri, Surface surface, FrameListener frameListener, StopListener stopListener) throws IOException {
        Object context = frameListener instanceof Context ? frameListener : stopListener;
        if (!(context instanceof Context)) {
            throw new IllegalArgumentException("one of the listeners must be a Context");
        }
        this.surface = surface;
        this.frameListener = frameListener;
        extractor.setDataSource((Context) context, uri, null);
        // Only the first track whose MIME type starts with "video/" is selected, and its format
        // later configures the decoder.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                extractor.selectTrack(i);
                format = trackFormat;
                return;
            }
        }
        // With no video track, the extractor is released before the exception, so a failed
        // constructor leaves nothing open.
        extractor.release();
        throw new IOException("no video track in " + uri);
    }

    /** Decodes until the end of the video (in loop mode: until a stop is requested), then releases everything. */
    private void play() throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        try {
            decoder.configure(format, surface, null, 0);
            decoder.start();
            decode(decoder);
        } finally {
            decoder.release();
            extractor.release();
        }
    }

    private void decode(MediaCodec decoder) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        long startNs = -1;
        while (!stopRequested) {
            if (!inputDone) {
                int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                    // A negative size means no samples are left. An empty buffer flagged
                    // end-of-stream makes the decoder drain, and input stops until a loop restart.
                    if (size < 0) {
                        decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // Negative indexes are the codec's try-again and format or buffer-change notices,
            // which carry no frame, so the loop goes round again.
            if (out < 0) {
                continue;
            }
            boolean render = info.size > 0;
            if (render) {
                // The first frame with data sets the clock. For example, a first frame at 40000 µs
                // gives startNs = now − 40 ms, so a frame at 80000 µs is shown 40 ms after it. A
                // late frame gives a negative wait and is shown at once.
                if (startNs < 0) {
                    startNs = System.nanoTime() - info.presentationTimeUs * 1000;
                }
                long waitMs = (startNs + info.presentationTimeUs * 1000 - System.nanoTime()) / 1000000;
                try {
                    Thread.sleep(Math.max(waitMs, 0));
                } catch (InterruptedException e) {
                    stopRequested = true;
                }
            }
            decoder.releaseOutputBuffer(out, render);
            if (render) {
                frameListener.postRender(info.presentationTimeUs);
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                if (!loop) {
                    break;
                }
                // When looping, this rewinds to the first sync frame, flushes what the decoder
                // still holds, reopens input and resets the clock, so the timeline starts again.
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                decoder.flush();
                inputDone = false;
                startNs = -1;
            }
        }
    }

    /** Plays a VideoPlayer on a thread of its own and tells the listener when it has ended. */
    public static class PlayTask implements Runnable {
        public static class State {
            public volatile boolean finished;
        }

        public final State state = new State();
        private final VideoPlayer player;
        private final StopListener listener;
        /**
         * The handler is bound to the main looper, so onVideoCompleted runs on the main thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public PlayTask(VideoPlayer player, StopListener listener) {
            this.player = player;
            this.listener = listener;
        }

        /**
         * Call this before execute; Thread.start makes the value visible to the play thread.
         */
        public void setLoopMode(boolean loop) {
            player.loop = loop;
        }

        public void execute() {
            new Thread(this, "VideoPlayer").start();
        }

        /**
         * This only sets the flag. Decoding ends at the next loop check, after any frame wait
         * already under way.
         */
        public void requestStop() {
            player.stopRequested = true;
        }

        /** Blocks until the play thread has ended. */
        public void waitForStop() {
            synchronized (state) {
                while (!state.finished) {
                    try {
                        // On interrupt, the interrupt status is restored and the wait ends early,
                        // so finished may still be false on return.
                        state.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }

        @Override
        public void run() {
            try {
                player.play();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Reached after success or an IOException. Waiters are woken under the monitor,
                // and completion is posted even if playback never started.
                synchronized (state) {
                    state.finished = true;
                    state.notifyAll();
                    mainHandler.post(listener::onVideoCompleted);
                }
            }
        }
    }
}
