/*
 * Shows one FAQ attachment from the fragment's arguments as a full-screen dialog: an image, a
 * video, or an audio clip, checked in that order. initUi binds the views, shows the matching
 * holder and starts the matching player: Picasso for images, the YouTube player fragment for
 * youtube.com links, an ExoPlayer for other videos, and a MediaPlayer with its own buttons, seek
 * bar and bar visualizer for audio. The lifecycle callbacks share the player fields: onPause and
 * onResume pause and resume the ExoPlayer, several teardown callbacks release it, and the audio
 * player is stopped with the view. onViewCreated sets context and bundle before initUi runs.
 */
package com.teltero.teltero.modal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.google.gson.JsonObject;
import com.teltero.teltero.R;
import com.teltero.teltero.helper.RoundedTransformation;
import com.teltero.teltero.utils.AppConstant;
import com.teltero.teltero.utils.BarVisualizer;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class FaqViewDialog extends DialogFragment implements Animation.AnimationListener {
    public static final String TAG = "FaqViewDialog";
    private RelativeLayout videoFaqView, holderAudio, imgFaqView;
    private PlayerView playerView;
    private FrameLayout playerYoutube;
    /**
     * Video player for non-YouTube links; null until initUi builds it and again after
     * releasePlayer, which is the state onResume checks before rebuilding.
     */
    private ExoPlayer player;
    /**
     * Set from the arguments in initUi, and one pass sets at most one of image, video and audio
     * because the branches exclude each other. youtubeUrl holds what AppConstant.youtubeId returns
     * for the video link, which may still carry an "&t=" part.
     */
    private String videoUrl, audioUrl, youtubeUrl, imageUrl;
    private PlayerControlView controls;
    private TextView textCurrentPosition, textMaxTime;
    /**
     * Audio player; the seek bar listener swaps in a fresh instance when the clip ends, so every
     * listener reads this field when it runs.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the seek bar
     * polling, and onDestroyView clears it.
     */
    private Handler threadHandler = new Handler();
    private SeekBar seekBar;
    private Button btnZoomIn, do_Rewind, button_start, button_pause, button_fastForward;
    private ImageView btnBack;
    private BarVisualizer barVisualizer;
    private PhotoView imgFaq;
    private ProgressBar pbFaqView;
    private Context context;
    private Bundle bundle;
    private YouTubePlayerSupportFragmentX youTubePlayerFragment;
    private YouTubePlayer YPlayer;

    public FaqViewDialog() {

    }

    public static FaqViewDialog newInstance() {
        return new FaqViewDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and a light Holo theme; with the MATCH_PARENT window size set in onStart the
        // dialog covers the whole screen.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new YouTube fragment replaces whatever sits in R.id.youtubePlayerView each time the
        // view is created. commit() runs later, after the returned layout holding that container
        // is attached.
        youTubePlayerFragment = com.google.android.youtube.player.YouTubePlayerSupportFragmentX.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.youtubePlayerView, youTubePlayerFragment)
                .commit();
        return inflater.inflate(R.layout.dialog_faqview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initUi, which uses it for the visualizer color, the zoom animation and
        // the ExoPlayer factories.
        context = getActivity();
        bundle = getArguments();
        // onResume can call initUi again, so it must tolerate running a second time on the same
        // view.
        initUi();
    }

    private void initUi() {
        pbFaqView = getView().findViewById(R.id.pbFaqView);
        imgFaqView = getView().findViewById(R.id.imgFaqView);
        imgFaq = getView().findViewById(R.id.imgFaq);
        btnZoomIn = getView().findViewById(R.id.btnZoomIn);
        videoFaqView = getView().findViewById(R.id.videoFaqView);
        playerView = getView().findViewById(R.id.playerView);
        playerYoutube = getView().findViewById(R.id.youtubePlayerView);
        holderAudio = getView().findViewById(R.id.audioFaqView);
        textCurrentPosition = getView().findViewById(R.id.tv_currentPositionView);
        seekBar = getView().findViewById(R.id.seekBarView);
        do_Rewind = getView().findViewById(R.id.doRewindBtn);
        button_start = getView().findViewById(R.id.btnStartBtn);
        button_pause = getView().findViewById(R.id.btnPauseBtn);
        button_fastForward = getView().findViewById(R.id.btnfastForwardView);
        textMaxTime = getView().findViewById(R.id.tv_maxTimeView);
        btnBack = getView().findViewById(R.id.btnBack);
        barVisualizer = getView().findViewById(R.id.visualizer);
        barVisualizer.setDensity(50f);
        barVisualizer.setColor(ContextCompat.getColor(context, R.color.toolBar));

        // The keys are tried as URL_IMAGE, then VIDEO_URL, then AUDIO_URL. The first non-empty one
        // wins and the other holders are hidden. With no arguments, or all three empty, the
        // holders keep their layout visibility and no player is made.
        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString("URL_IMAGE", ""))) {
                imgFaqView.setVisibility(View.VISIBLE);
                videoFaqView.setVisibility(View.GONE);
                holderAudio.setVisibility(View.GONE);
                imageUrl = bundle.getString("URL_IMAGE", "");

                // Image paths are relative to AppConstant.URL, and the placeholder shows while
                // loading and on failure.
                Picasso.get()
                        .load(AppConstant.URL + imageUrl)
                        .placeholder(R.drawable.place_holder)
                        .error(R.drawable.place_holder)
                        .transform(new RoundedTransformation(0, 0))
                        .into(imgFaq);
            } else if (!TextUtils.isEmpty(bundle.getString("VIDEO_URL", ""))) {
                videoFaqView.setVisibility(View.VISIBLE);
                imgFaqView.setVisibility(View.GONE);
                holderAudio.setVisibility(View.GONE);
                videoUrl = bundle.getString("VIDEO_URL", "");
            } else {
                if (!TextUtils.isEmpty(bundle.getString("AUDIO_URL", ""))) {
                    holderAudio.setVisibility(View.VISIBLE);
                    videoFaqView.setVisibility(View.GONE);
                    imgFaqView.setVisibility(View.GONE);
                    audioUrl = bundle.getString("AUDIO_URL", "");
                }
            }
        }
        if (btnZoomIn != null) {
            // Each click reloads zoom_in and restarts it on the image. This fragment is not set as
            // the animation's listener.
            btnZoomIn.setOnClickListener(view -> {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
                imgFaq.startAnimation(animation);
            });
        }

        // Runs only when a video path was read and no audio path is set.
        if (!TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(audioUrl)) {

            // Returning here also skips the back button listener at the end of initUi.
            if (getActivity() == null) return;
            holderAudio.setVisibility(View.GONE);
            if (videoUrl.contains("https://www.youtube.com")) {
                playerView.setVisibility(View.GONE);
                playerYoutube.setVisibility(View.VISIBLE);
                youtubeUrl = AppConstant.youtubeId(videoUrl);

                // When a start-time marker is present, only the part before "&t=" is loaded. For
                // "abc&t=30" the player loads "abc" and the time is not applied.
                boolean seqFound = youtubeUrl.contains("&t=");

                // Initialization finishes asynchronously. On failure the callback does nothing, so
                // the YouTube area stays blank.
                youTubePlayerFragment.initialize(AppConstant.YOUTUBE_KEY, new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                        FaqViewDialog.this.YPlayer = player;
                        if (seqFound) {
                            String[] parts = youtubeUrl.split("&t=");
                            FaqViewDialog.this.YPlayer.loadVideo(parts[0]);
                        } else {
                            FaqViewDialog.this.YPlayer.loadVideo(youtubeUrl);
                        }
                        FaqViewDialog.this.YPlayer.play();
                        FaqViewDialog.this.YPlayer.setShowFullscreenButton(true);
                        FaqViewDialog.this.YPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                    }
                });

            } else {
                playerView.setVisibility(View.VISIBLE);
                playerYoutube.setVisibility(View.GONE);
                // A live player is reused and only gets a new source. After releasePlayer has
                // nulled it, a fresh one is built here.
                if (player == null) {
                    // Buffers 3 to 5 seconds of media, starts playback once 1.5 s is buffered and
                    // after a rebuffer waits for 5 s. The -1 byte target is C.LENGTH_UNSET, which
                    // leaves the byte target to the default rule, and time thresholds take
                    // priority over size. The allocator trims on reset and hands out 16-byte
                    // segments.
                    DefaultLoadControl loadControl = new DefaultLoadControl(
                            new DefaultAllocator(true, 16),
                            3000,
                            5000,
                            1500,
                            5000,
                            -1,
                            true
                    );
                    //Instantiate the player.
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    // Track choice adapts to the bandwidth that the meter measures.
                    TrackSelection.Factory videoTrackSelectionFactory =
                            new AdaptiveTrackSelection.Factory(bandwidthMeter);
                    TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                    player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context),
                            trackSelector, loadControl);
                    // The cast holds because newSimpleInstance returns a SimpleExoPlayer.
                    playerView.setPlayer((SimpleExoPlayer) player);
                }
                try {
                    // The path is joined to AppConstant.URL. Any exception while building or
                    // preparing the source is printed, and the player is left without media.
                    Uri videoUri = Uri.parse(AppConstant.URL + videoUrl);
                    if (videoUri == null) {
                        return;
                    }
                    buildMediaSource(videoUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs only with an audio path and no video path. Each pass makes a new MediaPlayer, but
        // onResume reruns initUi only for non-YouTube videos.
        if (TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(audioUrl)) {
            videoFaqView.setVisibility(View.GONE);
            mediaPlayer = new MediaPlayer();
            // Called from the main thread, so the Runnable runs at once. prepareAsync() returns at
            // once, and start stays off until the stream is prepared. An IOException or a stream
            // that fails to load leaves the player unprepared and start off.
            button_start.setEnabled(false);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        mediaPlayer.setDataSource(AppConstant.URL + audioUrl);
                        mediaPlayer.setOnPreparedListener(mp -> button_start.setEnabled(true));
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            button_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start acts only while not playing. At position 0 it sets the seek bar range
                    // and total time from the duration, and at the end it rewinds first. For a
                    // 95,000 ms clip it sets max 95000 and the label "1:35".
                    if (!TextUtils.isEmpty(audioUrl) && !mediaPlayer.isPlaying()) {
                        int duration = mediaPlayer.getDuration();
                        int currentPosition = mediaPlayer.getCurrentPosition();

                        if (currentPosition == 0) {
                            seekBar.setMax(duration);
                            String maxTimeString = millisecondsToString(duration);
                            textMaxTime.setText(maxTimeString);
                        } else if (currentPosition == duration) {
                            mediaPlayer.seekTo(0);

                        }

                        mediaPlayer.start();
                        barVisualizer.setPlayer(mediaPlayer);
                        // Polling begins after 50 ms and reposts itself every 50 ms. Pause does
                        // not stop it; only onDestroyView removes it.
                        UpdateSeekBarThread updateSeekBarThread = new UpdateSeekBarThread();
                        threadHandler.postDelayed(updateSeekBarThread, 50);
                        // Only one of start and pause is enabled at a time, which matches the
                        // isPlaying checks in both listeners.
                        button_pause.setEnabled(true);
                        button_start.setEnabled(false);
                    }
                }
            });

            button_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!TextUtils.isEmpty(audioUrl) && mediaPlayer.isPlaying()) {

                        // The visualizer is detached on pause, and start attaches it again.
                        mediaPlayer.pause();
                        barVisualizer.release();
                        button_pause.setEnabled(false);
                        button_start.setEnabled(true);
                    }
                }
            });

            do_Rewind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Jumps back 5000 ms only if the result is still past 0. At 3,000 ms nothing
                    // happens; at 12,000 ms it seeks to 7,000.
                    if (!TextUtils.isEmpty(audioUrl)) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        int duration = mediaPlayer.getDuration();
                        if (currentPosition - 5000 > 0) {
                            mediaPlayer.seekTo(currentPosition - 5000);
                        }
                    }
                }
            });

            button_fastForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(audioUrl)) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        int duration = mediaPlayer.getDuration();
                        // Jumps ahead 5000 ms only if the result stays before the end. At 92,000
                        // ms of a 95,000 ms clip nothing happens.
                        if (currentPosition + 5000 < duration) {
                            mediaPlayer.seekTo(currentPosition + 5000);
                        }
                    }
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Releasing the thumb seeks to the chosen spot and starts playback, even if
                    // the clip was paused before the drag. The visualizer is attached again, but
                    // the start and pause buttons are not updated.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(audioUrl) && mediaPlayer != null) {
                                mediaPlayer.seekTo(seekBar.getProgress());
                                mediaPlayer.start();
                                barVisualizer.setPlayer(mediaPlayer);
                            }
                        }
                    });
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Playback pauses and the visualizer detaches while the thumb is held.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(audioUrl) && mediaPlayer != null) {
                                mediaPlayer.pause();
                                barVisualizer.release();
                            }
                        }
                    });
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Fires for user drags and also for the polling's setProgress calls, so the
                    // end check below sees both.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // At the end the clip is stopped and released, and a fresh MediaPlayer
                            // is prepared from the same URL. Once it is prepared, the buttons
                            // return to the "ready to start" state.
                            if (progress == mediaPlayer.getDuration()) {
                                mediaPlayer.seekTo(0);
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                try {
                                    // The new player starts at position 0, so the next start click
                                    // sets the seek bar max and the total time again.
                                    mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setDataSource(AppConstant.URL + audioUrl);
                                    mediaPlayer.setOnPreparedListener(mp -> {
                                        button_pause.setEnabled(false);
                                        button_start.setEnabled(true);
                                    });
                                    mediaPlayer.prepareAsync();
                                    try {
                                        barVisualizer.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing triggers onDismiss, which releases the video player and stops the
                // audio if it is playing.
                getDialog().dismiss();
            }
        });
    }

    /**
     * Builds an extractor-based progressive source, using a user agent made from the app name, and
     * plays as soon as it is ready. player must be non-null; initUi builds it just before calling
     * this.
     */
    private void buildMediaSource(Uri videoUri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, getString(R.string.app_name)), bandwidthMeter);

        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(videoUri);

        player.prepare(videoSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Nulling the field marks the release for onResume, and repeat calls do nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Only the ExoPlayer is paused, so audio from the MediaPlayer keeps playing through onPause.
     * The visualizer is released only when a video player exists.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
            barVisualizer.release();
        }
    }

    /**
     * Only the ExoPlayer is resumed; the audio player is left as it was.
     */
    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // Later teardown callbacks may already have released the player; the null check in
        // releasePlayer covers that.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();

    }

    @Override
    public void onResume() {
        super.onResume();
        // onSaveInstanceState releases a file video's player when the app goes to the background;
        // it is built again here with the view's set-up. A player only paused by onPause plays on.
        if (player == null && !TextUtils.isEmpty(videoUrl) && !videoUrl.contains("https://www.youtube.com")) {
            initUi();
        }
        resumePlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The video player is released with the view because playerView is bound to it. The audio
        // player is stopped but the field keeps it, and its seek-bar polling ends.
        releasePlayer();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        threadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Gives minutes:seconds with no zero padding. 65,000 ms gives "1:5", and 3,725,000 ms gives
     * "62:5" because minutes never roll into hours.
     */
    private String millisecondsToString(int milliseconds) {

        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;

        return minutes + ":" + seconds;
    }

    /**
     * Despite the name, it runs on threadHandler's looper, not on a thread of its own. Each run
     * copies the position to the label and the seek bar, then reposts itself after 50 ms. It reads
     * mediaPlayer fresh each time, so it follows the player swapped in at the clip's end.
     */
    class UpdateSeekBarThread implements Runnable {
        public void run() {
            int currentPosition = mediaPlayer.getCurrentPosition();
            String currentPositionStr = millisecondsToString(currentPosition);
            textCurrentPosition.setText(currentPositionStr);

            seekBar.setProgress(currentPosition);

            threadHandler.postDelayed(this, 50);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        releasePlayer();
        // The audio is stopped only while playing, so a paused player is left as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Repeats the dismiss cleanup, since the fragment can be detached without being dismissed.
        releasePlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // After this the video player is null, so pausePlayer and resumePlayer do nothing until
        // onResume sets the view up again.
        releasePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window size is set here, once the dialog exists, so it fills the screen in both
        // directions.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Callback type that hands a chosen reason, as a Gson JsonObject, to whatever implements it.
     */
    public interface OnChooseReasonListener {

        void onChooseReason(JsonObject selectedReason);
    }
}
