package app.audio;

import ui.PlaybackCallback;

/**
 * The screen that AyatPlayer plays for.
 */
public interface PlaybackView extends AudioStateListener, PlaybackCallback {
    void onDownloadComplete(String ayat);

    /** A second audio (a translation) played beside the recitation; the screens play none. */
    default boolean hasSecondaryAudio() {
        return false;
    }

    default String getSecondaryFolder() {
        return null;
    }
}
