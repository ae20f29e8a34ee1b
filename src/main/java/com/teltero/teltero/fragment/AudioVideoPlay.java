package com.teltero.teltero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.teltero.teltero.R;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.utils.AppConstant;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AudioVideoPlay extends BaseFragment implements MediaPlayer.OnPreparedListener {


    private Bundle bundle;

    private Context context;
    private TextView audioTv;
    private String audioUrl;
    private String videoUrl;
    private String fromData;


    private VideoView video_play;
    private ProgressBar pb;
    private MediaController mediaController;
    private int position = 0;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private RelativeLayout holderVideo;
    private RelativeLayout holderAudio;
    private com.google.android.youtube.player.YouTubePlayer YPlayer;
    private String youtubeUrl;
    private FrameLayout playerYoutube;
    private RelativeLayout playerHolder;

    private YouTubePlayerSupportFragmentX youTubePlayerFragment;
    private RelativeLayout sbView;
    private TextView textCurrentPosition, textMaxTime;
    private SeekBar seekBar;
    private Button do_Rewind, button_start, button_pause, button_fastForward;
    private MediaPlayer mediaPlayer;

    private Handler threadHandler = new Handler();
    private UpdateSeekBarThread updateSeekBarThread = new UpdateSeekBarThread();
    private RelativeLayout videoHeight;
    private TextView tvVideo;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // commit() runs asynchronously, so the youtubePlayer container inflated below exists by
        // the time the transaction executes.
        youTubePlayerFragment = YouTubePlayerSupportFragmentX.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.youtubePlayer, youTubePlayerFragment).commit();
        return inflater.inflate(R.layout.audio_video_play, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context and bundle must be set before initUi, which reads both.
        context = getActivity();
        bundle = this.getArguments();
        initUi();

    }

    private void initUi() {

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The video area gets half the screen height. For example, a 1920 px tall display gives
        // 960 px.
        int halfHeight = displayMetrics.heightPixels / 2;

        Typeface nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        Typeface nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack),
                        BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        pb = getView().findViewById(R.id.pbAVideo);
        video_play = getView().findViewById(R.id.video_Play);
        playerYoutube = getView().findViewById(R.id.youtubePlayer);
        holderVideo = getView().findViewById(R.id.holderVideo);
        holderAudio = getView().findViewById(R.id.holderAudio);
        audioTv = getView().findViewById(R.id.audioTv);
        sbView = getView().findViewById(R.id.sbView);

        textMaxTime = getView().findViewById(R.id.tv_maxTime);
        textCurrentPosition = getView().findViewById(R.id.tv_currentPosition);
        seekBar = getView().findViewById(R.id.sBar);
        do_Rewind = getView().findViewById(R.id.doRewind);
        button_start = getView().findViewById(R.id.btnStart);
        button_pause = getView().findViewById(R.id.btnPause);
        button_fastForward = getView().findViewById(R.id.btnfastForward);
        videoHeight = getView().findViewById(R.id.videoHeight);
        tvVideo = getView().findViewById(R.id.tvVideo);
        videoHeight.getLayoutParams().height = halfHeight;

        audioTv.setTypeface(nirMalaRegular);
        textMaxTime.setTypeface(nirMalaRegular);
        textCurrentPosition.setTypeface(nirMalaRegular);
        button_start.setTypeface(nirMalaRegular);
        button_pause.setTypeface(nirMalaRegular);
        tvVideo.setTypeface(nirMalaRegular);


        videoUrl = bundle.getString("VIDEO_URL", "");
        audioUrl = bundle.getString("AUDIO_URL", "");
        fromData = bundle.getString("FROM_DATA", "");


        // The match ignores case. Any other FROM_DATA value leaves the toolbar title unchanged.
        if (fromData.equalsIgnoreCase("faq")) {
            toolbar.setTitle(getResources().getString(R.string.ask_question));
        } else if (fromData.equalsIgnoreCase("question")) {
            toolbar.setTitle(getResources().getString(R.string.question_list));
        }
        // Exactly one of video or audio must be set to choose a player. When both or neither are
        // given, neither branch runs and no playback is prepared.
        if (!TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(audioUrl)) {
            if (getActivity() == null) {
                return;
            }
            holderAudio.setVisibility(View.GONE);
            // Only links containing this exact prefix use the YouTube player. Other forms, such as
            // youtu.be links, fall through to the VideoView, which prefixes them with
            // AppConstant.URL.
            if (videoUrl.contains("https://www.youtube.com")) {
                video_play.setVisibility(View.GONE);
                playerYoutube.setVisibility(View.VISIBLE);
                youtubeUrl = AppConstant.youtubeId(videoUrl);
                final boolean seqFound = youtubeUrl.contains("&t=");
                youTubePlayerFragment.initialize(AppConstant.YOUTUBE_KEY, new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                        YPlayer = youTubePlayer;
                        if (seqFound) {

                            // Drops the start-time suffix, so "abc&t=30" loads "abc" from the
                            // beginning and the time offset is ignored.
                            String[] parts = youtubeUrl.split("&t=");
                            YPlayer.loadVideo(parts[0]);
                        } else {
                            YPlayer.loadVideo(youtubeUrl);
                        }
                        YPlayer.play();
                        YPlayer.setShowFullscreenButton(false);
                        YPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                    }


                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                        YouTubeInitializationResult result) {
                    }
                });
            } else {
                video_play.setVisibility(View.VISIBLE);
                playerYoutube.setVisibility(View.GONE);
                // This already runs on the UI thread, so the runnable executes at once.
                // setVideoURI therefore happens before the listeners below are attached.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The controller is created and attached only once and reused on later
                        // runs.
                        if (mediaController == null) {
                            mediaController = new MediaController(context);
                            mediaController.setAnchorView(video_play);

                            // Link MediaController to VideoView
                            video_play.setMediaController(mediaController);
                        }
                        try {
                            // URL of the video file.
                            Uri uri = Uri
                                    .parse(AppConstant.URL + videoUrl);
                            video_play.setVideoURI(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        video_play.requestFocus();
                    }
                });

                video_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        // Run on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // position is only assigned at its declaration, so this seeks to 0
                                // and playback starts automatically. A non-zero position would
                                // seek without starting.
                                video_play.seekTo(position);
                                if (position == 0) {
                                    video_play.start();
                                }
                                // Re-anchoring on every size change keeps the controller placed
                                // over the resized video.
                                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                                    @Override
                                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                                        // After the video size changed,
                                        // re-arrange the mediaController's location.

                                        mediaController.setAnchorView(video_play);

                                    }
                                });

                            }
                        });

                    }
                });

                // Returning false makes VideoView show its default error dialog and then call the
                // completion listener.
                video_play.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        return false;
                    }
                });

                video_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                    }
                });
            }

        }
        if (TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(audioUrl)) {
            holderVideo.setVisibility(View.GONE);
            mediaPlayer = new MediaPlayer();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mediaPlayer.setDataSource(AppConstant.URL + audioUrl);
                        // Start stays disabled until onPrepared, so getDuration is valid by the
                        // time start is pressed. An IOException leaves the player unprepared and
                        // is only printed.
                        button_start.setEnabled(false);
                        mediaPlayer.setOnPreparedListener(AudioVideoPlay.this);
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            // media player event handler.
            button_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the audio url is not empty and the audio player is not playing.
                    if (!TextUtils.isEmpty(audioUrl) && !mediaPlayer.isPlaying()) {

                        // Get media player duration.
                        int duration = mediaPlayer.getDuration();
                        // Get current audio play time.
                        int currentPosition = mediaPlayer.getCurrentPosition();

                        // At position 0 the seek bar maximum and the total-time label are set from
                        // the duration. At the exact end position the player seeks back to 0 before
                        // start is called again.
                        if (currentPosition == 0) {
                            // Initially set the seekbar max value to audio duration in milliseconds value.
                            seekBar.setMax(duration);

                            // Transfer the media player duration milliseconds value to string value.
                            String maxTimeString =millisecondsToString(duration);

                            // Show the media player duration time in the textMaxTime text view.
                            textMaxTime.setText(maxTimeString);
                        } else if (currentPosition == duration) {
                            // If current play position / progress is last of this audio duration then play it again from the start.
                            mediaPlayer.seekTo(0);
                        }

                        // Start or resume playback.
                        mediaPlayer.start();

                        // Update seekbar and progress time periodically.
                        // The first update comes after 50 ms. A pending run is removed first, so
                        // only one self-repeating runnable is ever posted on threadHandler.
                        threadHandler.removeCallbacks(updateSeekBarThread);
                        threadHandler.postDelayed(updateSeekBarThread, 50);

                        // Enable / Disable related button.
                        button_pause.setEnabled(true);
                        button_start.setEnabled(false);
                    }
                }
            });

            // When user click the pause button.
            button_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the audio url is not empty and player is playing.
                    if (!TextUtils.isEmpty(audioUrl) && mediaPlayer.isPlaying()) {
                        // Pause the audio player.
                        mediaPlayer.pause();

                        // Enable / disable related button.
                        button_pause.setEnabled(false);
                        button_start.setEnabled(true);
                    }
                }
            });

            // When user click the do rewind button.
            do_Rewind.setOnClickListener(new View.OnClickListener() {
                // Rewinds only when more than 5 s have played. At 3 s, 3000 - 5000 is negative and
                // the position stays unchanged.
                @Override
                public void onClick(View view) {
                    // If the audio url is not empty.
                    if (!TextUtils.isEmpty(audioUrl)) {
                        // Get audio player current play position.
                        int currentPosition = mediaPlayer.getCurrentPosition();

                        // Get entire audio duration.
                        int duration = mediaPlayer.getDuration();

                        //  5 seconds.
                        int SUBTRACT_TIME = 5 * 1000;

                        // If current play position is greater than 5 seconds.
                        if (currentPosition - SUBTRACT_TIME > 0) {
                            // Rewind the audio play position to 5 seconds before.
                            mediaPlayer.seekTo(currentPosition - SUBTRACT_TIME);
                        }
                    }

                }
            });

            // When user click the fast forward button.
            button_fastForward.setOnClickListener(new View.OnClickListener() {
                // Forwards only when the jump lands before the end. At 58 s of a 60 s track, 63000
                // is not below 60000, so nothing happens.
                @Override
                public void onClick(View view) {
                    // If audio url is not empty.
                    if (!TextUtils.isEmpty(audioUrl)) {
                        // Get player current play position.
                        int currentPosition = mediaPlayer.getCurrentPosition();

                        // Get entire audio duration.
                        int duration = mediaPlayer.getDuration();

                        //  5 seconds.
                        int ADD_TIME = 5 * 1000;

                        // If forwarding 5 seconds stays before the audio end position.
                        if (currentPosition + ADD_TIME < duration) {
                            // Forward the audio play position to 5 seconds later.
                            mediaPlayer.seekTo(currentPosition + ADD_TIME);
                        }
                    }
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the audio player object is exist and the audio play url is not empty.
                            if (!TextUtils.isEmpty(audioUrl) && mediaPlayer != null) {
                                // Update media player current play position.
                                mediaPlayer.seekTo(seekBar.getProgress());

                                // Play the audio play.
                                mediaPlayer.start();
                            }
                        }
                    });
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Dragging pauses playback. onStopTrackingTouch then seeks and restarts, even
                    // if the audio was paused before the drag.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the audio player object is exist and the audio play url is not empty.
                            if (!TextUtils.isEmpty(audioUrl) && mediaPlayer != null) {
                                // Pause the audio while the user drags the seek bar.
                                mediaPlayer.pause();
                            }
                        }
                    });
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if (getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // This also fires for progress set by UpdateSeekBarThread, since the
                            // fromUser flag is not checked. Reaching the full duration stops the
                            // seek bar updates and swaps in a new player, whose onPrepared
                            // re-enables start, so a replay starts from zero.
                            if (i == mediaPlayer.getDuration()) {
                                threadHandler.removeCallbacks(updateSeekBarThread);
                                mediaPlayer.seekTo(0);
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                try {
                                    // From here on the field points to the new instance. The seek
                                    // bar and button handlers read the field on every call, so
                                    // they follow the swap.
                                    mediaPlayer = new MediaPlayer();

                                    mediaPlayer.setDataSource(AppConstant.URL + audioUrl);
                                    mediaPlayer.setOnPreparedListener(AudioVideoPlay.this);
                                    mediaPlayer.prepareAsync();


                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });

                }
            });


        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the VideoView stops here. The audio MediaPlayer keeps playing until onDetach or
        // onDestroy.
        video_play.stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(videoUrl)) {
            if (video_play.isPlaying()) {
                video_play.stopPlayback();
            }
        }
        threadHandler.removeCallbacks(updateSeekBarThread);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** The audio player is ready: start may be pressed. */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        button_pause.setEnabled(false);
        button_start.setEnabled(true);
    }

    /**
     * No zero padding. 125000 ms gives minute 2 and second 5, which is shown as "2:5".
     */
    private String millisecondsToString(int milliseconds) {
        long minute = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long second = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;

        return minute + ":" + second;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (video_play != null) {
            if (video_play.isPlaying()) {
                video_play.stopPlayback();
            }
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The video position is stored under "CurrentPosition" before playback is paused.
        savedInstanceState.putInt("CurrentPosition", video_play.getCurrentPosition());
        video_play.pause();
    }


    // Runnable to update seekbar and the duration TextView.
    class UpdateSeekBarThread implements Runnable {

        /**
         * Reschedules itself every 50 ms until it is removed from threadHandler, at the end of the
         * audio and in onDestroy. It reads mediaPlayer on every tick, so it is removed before the
         * player is released.
         */
        @Override
        public void run() {
            // Execute this again after 50 milliseconds. Posted first, so the removal at the end of
            // the audio (reached through setProgress below) takes it off again.
            threadHandler.postDelayed(this, 50);

            // Get current audio play position.
            int currentPosition = mediaPlayer.getCurrentPosition();

            // Transfer the milliseconds to string value.
            String timeString = millisecondsToString(currentPosition);

            // Set the new string value to time text view.
            textCurrentPosition.setText(timeString);

            // Update the seek bar progress.
            seekBar.setProgress(currentPosition);

        }
    }
}
