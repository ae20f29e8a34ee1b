// Stand-in for the YouTube Android Player API's player interface (not served by any reachable
// registry): only the members the app calls. YouTubePlayerSupportFragmentX hands out the one
// implementation, which shows the loaded video id as text instead of playing it.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    void play();

    void setShowFullscreenButton(boolean show);

    void setPlayerStyle(PlayerStyle style);

    enum PlayerStyle {
        DEFAULT,
        MINIMAL
    }

    /** Something that hands out a player: here the fragment. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
