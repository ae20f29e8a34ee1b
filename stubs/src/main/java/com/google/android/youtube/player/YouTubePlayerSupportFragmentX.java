// Stand-in for the YouTube Android Player API's androidx player fragment (not served by any
// reachable registry). Nothing can play here: the fragment's view is a TextView that shows the
// id of the video loaded into its player, and initialize() hands the listener that player
// (wasRestored = false) as soon as the fragment has a view, or in onViewCreated if it has none yet.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {

    private final Player player = new Player();
    private YouTubePlayer.OnInitializedListener pendingListener;

    public YouTubePlayerSupportFragmentX() {
    }

    public static YouTubePlayerSupportFragmentX newInstance() {
        return new YouTubePlayerSupportFragmentX();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (getView() != null) {
            listener.onInitializationSuccess(this, player, false);
        } else {
            pendingListener = listener;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return text;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        player.show();
        if (pendingListener != null) {
            YouTubePlayer.OnInitializedListener listener = pendingListener;
            pendingListener = null;
            listener.onInitializationSuccess(this, player, false);
        }
    }

    /** The player: keeps the loaded video id and shows it in the fragment's TextView. */
    private final class Player implements YouTubePlayer {
        private String videoId = "";

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId == null ? "" : videoId;
            show();
        }

        @Override
        public void play() {
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        void show() {
            View view = getView();
            if (view instanceof TextView) {
                ((TextView) view).setText(videoId);
            }
        }
    }
}
