// Stand-in for ExoPlayer's old API (2.x before ExoPlayerFactory was removed; the served 2.14.2 and
// 2.19.1 lack it): the playback states and the play/pause/release calls the app makes. Nothing is decoded
// or rendered; the player only keeps the prepared media Uri and its play state.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void release();

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    /** Told of every change of the play state (used by PlayerView to show what is prepared). */
    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
