package app.audio;

/**
 * Plays the current file once its download has finished.
 */
public interface MediaPlayerHost {
    void playCurrent();
}
