/*
 * Shows one question fetched from the server by the ID in the fragment arguments: an optional
 * video thumbnail, audio clip, image, title, description, animal name and answer.
 * onActivityCreated runs initUi, which binds the views and wires the listeners, then calls
 * getSingleQuestion if the device is online; its response callback fills each section or hides it
 * when the matching JSON field is null. The response's audio_url and mediaPlayer are shared state
 * read by the Start, Pause, rewind, fast-forward and seek bar handlers, while a Handler loop moves
 * the seek bar every 50 ms. The play button and the image open FaqViewDialog, and when there is no
 * answer an edit button opens the Question fragment. onDestroy stops that loop and releases the
 * player.
 */
package com.teltero.teltero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.teltero.teltero.R;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.MovableFloatingActionButton;
import com.teltero.teltero.helper.RoundedTransformation;
import com.teltero.teltero.modal.FaqViewDialog;
import com.teltero.teltero.utils.AppConstant;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Lifecycle order matters here: onAttach stores the context, onCreateView inflates the layout, and
 * only then can onActivityCreated look up views through getView().
 */
public class QuestionDetails extends BaseFragment {
    private Context context;
    private Bundle bundle;
    private ProgressBar pb;
    private Button do_Rewind;
    private RelativeLayout rlA2Q;
    private Button button_start;
    private Button button_pause;
    private ImageView ivQDetails;
    private TextView showAns;
    private TextView hideAns;
    private SeekBar seekBar;
    private ImageView imgView;
    private TextView tvAnimalName;
    private Button button_fastForward;
    private ImageView vPlayBtn;
    private RelativeLayout videoView;
    private RelativeLayout seekBarView;
    private LinearLayout btnView;
    private Typeface nirMalaRegular;
    private Typeface nirMalaBold;
    /**
     * Stays null until a response carries audio. It is replaced on each such response and again
     * when playback reaches the end, and it is released and nulled in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * A non-empty value is the gate every playback handler checks before it touches mediaPlayer.
     * It holds a path that is appended to AppConstant.URL.
     */
    private String audio_url;
    /**
     * Set only when the response has a video. The play button handler reads it when it is tapped,
     * not when it is wired.
     */
    private String video_url;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private TextView ans_to_question;
    private MovableFloatingActionButton btnEQuestion;
    private int position = 0;
    /**
     * Shared by every seek bar update loop that Start posts, and cleared as a whole in onDestroy.
     */
    private Handler threadHandler = new Handler();
    private TextView tvQQ;
    private TextView tvDesc;
    private TextView textCurrentPosition;
    private TextView textMaxTime;
    private TextView not_found;
    private RecyclerView mRecyclerView;
    private RelativeLayout allQDetailsNoFound;
    private int width;
    private int height;

    public QuestionDetails() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give it two parents.
        return inflater.inflate(R.layout.question_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The context is taken again here, after onAttach has already stored it. The steps in
        // initUi call getView(), so they can only run once onCreateView has returned a view.
        context = getActivity();
        bundle = getArguments();
        initUi();
    }

    private void initUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // Read only for the "TOKEN" string sent with the question request.
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // Tints the navigation icon set in the layout black. SRC_ATOP keeps the icon's shape and
        // replaces its colour.
        toolbar.getNavigationIcon()
                .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat
                                (getResources().getColor(R.color.colorBlack),
                                        BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(context.getResources().getString(R.string.my_question_details));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels / 4;
        width = displaymetrics.widthPixels / 3;

        pb = getView().findViewById(R.id.pbQDetails);
        allQDetailsNoFound = getView().findViewById(R.id.allQDetailsNoFound);
        videoView = getView().findViewById(R.id.videoView);
        seekBarView = getView().findViewById(R.id.seekBarView);
        not_found = getView().findViewById(R.id.not_found);
        ivQDetails = getView().findViewById(R.id.ivQDetails);
        vPlayBtn = getView().findViewById(R.id.vPlayBtn);
        do_Rewind = getView().findViewById(R.id.do_Rewind);
        button_start = getView().findViewById(R.id.button_start);
        button_pause = getView().findViewById(R.id.button_pause);
        button_fastForward = getView().findViewById(R.id.button_fastForward);
        textCurrentPosition = getView().findViewById(R.id.textView_currentPosion);
        textMaxTime = getView().findViewById(R.id.textView_maxTime);
        seekBar = getView().findViewById(R.id.seekBar);
        btnView = getView().findViewById(R.id.btnView);
        imgView = getView().findViewById(R.id.imgView);
        tvQQ = getView().findViewById(R.id.tvQQ);
        tvDesc = getView().findViewById(R.id.tvDesc);
        ans_to_question = getView().findViewById(R.id.ans_to_question);
        showAns = getView().findViewById(R.id.showAns);
        hideAns = getView().findViewById(R.id.hideAns);
        tvAnimalName = getView().findViewById(R.id.tvAnimalName);
        rlA2Q = getView().findViewById(R.id.rlA2Q);
        btnEQuestion = getView().findViewById(R.id.btnEQuestion);


        // Nothing is playing yet, so only Start can be used. From here on Start and Pause are
        // always toggled opposite each other.
        button_pause.setEnabled(false);
        seekBar.setClickable(false);
        not_found.setTypeface(nirMalaBold);

        tvDesc.setTypeface(nirMalaRegular);
        ans_to_question.setTypeface(nirMalaRegular);

        // Stays hidden unless the response shows there is no answer.
        btnEQuestion.setVisibility(View.GONE);
        // Lets tvDesc scroll inside its own bounds when the description is longer than the view.
        tvDesc.setMovementMethod(new ScrollingMovementMethod());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom transition is set before popping the back stack, so it applies to the
                // pop.
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // When offline no request is sent, so the progress bar is never shown and every section
        // keeps its layout defaults.
        if (AppConstant.isOnline(context)) {
            // The token defaults to an empty string if none was stored. Bundle.getInt returns 0
            // when "ID" is absent.
            getSingleQuestion(pref.getString("TOKEN", ""), bundle.getInt("ID"));
        } else {
            AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
        }

        button_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a response has set audio_url and created mediaPlayer.
                if (!TextUtils.isEmpty(audio_url)) {
                    if (!mediaPlayer.isPlaying()) {
                        int duration = mediaPlayer.getDuration();
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        // A player at position 0 is either new or freshly recreated, so the seek
                        // bar range and max time label are set from its duration here. A player
                        // parked exactly at its end is first moved back to 0.
                        if (currentPosition == 0) {
                            seekBar.setMax(duration);
                            String finishTime = millisecondsToString(duration);
                            textMaxTime.setText(finishTime);
                        } else if (currentPosition == duration) {
                            mediaPlayer.seekTo(0);
                        }
                        mediaPlayer.start();
                        // Each press posts another self-reposting update runnable onto
                        // threadHandler.
                        UpdateSeekBarThread updateSeekBarThread = new UpdateSeekBarThread();
                        threadHandler.postDelayed(updateSeekBarThread, 50);
                        button_pause.setEnabled(true);
                        button_start.setEnabled(false);
                    }
                }
            }
        });
        button_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(audio_url)) {
                    // Pausing leaves the update loop running, so the seek bar simply keeps showing
                    // the paused position.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        button_pause.setEnabled(false);
                        button_start.setEnabled(true);
                    }
                }
            }
        });
        do_Rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(audio_url)) {
                    int currentPosition = mediaPlayer.getCurrentPosition();

                    int duration = mediaPlayer.getDuration();
                    // Steps back 5 s, but only if the result stays positive. From 12000 ms it
                    // seeks to 7000; from 4000 or exactly 5000 nothing happens.
                    if (currentPosition - 5000 > 0) {
                        mediaPlayer.seekTo(currentPosition - 5000);
                    }
                }
            }
        });
        button_fastForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(audio_url)) {
                    int currentPosition = mediaPlayer.getCurrentPosition();

                    int duration = mediaPlayer.getDuration();
                    // Steps forward 5 s only while the result stays before the end. With a 60000
                    // ms clip, 50000 moves to 55000, but 57000 would give 62000, so nothing
                    // happens.
                    if (currentPosition + 5000 < duration) {
                        mediaPlayer.seekTo(currentPosition + 5000);
                    }
                }
            }
        });
        // Dragging the thumb pauses playback, and releasing it seeks to the new progress and
        // resumes, even if the clip was paused before the drag.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Touch callbacks already run on the UI thread; the runnable only queues the seek
                // and start behind any pending UI work.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(audio_url)) {
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(seekBar.getProgress());
                                mediaPlayer.start();
                            }
                        }
                    }
                });

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(audio_url)) {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                        }
                    }
                });

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // The seek bar can still be updated by the loop after the fragment leaves its
                // activity; this guard keeps getActivity() from being dereferenced then.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Playback reached the end: recreate the player so it can be started again
                        if (progress == mediaPlayer.getDuration()) {
                            mediaPlayer.seekTo(0);
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            try {
                                // The replacement player is prepared asynchronously. Its prepared
                                // listener re-enables Start and disables Pause, so the next Start
                                // press finds position 0 and resets the seek bar range.
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(AppConstant.URL + audio_url);
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        button_pause.setEnabled(false);
                                        button_start.setEnabled(true);
                                    }
                                });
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

    /**
     * Splits milliseconds into whole minutes and the remaining seconds without zero padding:
     * 125000 gives 2 minutes and 125 % 60 = 5 seconds, shown as "2:5".
     */
    private String millisecondsToString(int milliseconds) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;
        return minutes + ":" + seconds;
    }

    /**
     * Despite the name, it runs on threadHandler's looper rather than a new thread. It reposts
     * itself every 50 ms until onDestroy removes all of threadHandler's callbacks.
     */
    class UpdateSeekBarThread implements Runnable {
        public void run() {
            int currentPosition = mediaPlayer.getCurrentPosition();
            String currentPositionStr = millisecondsToString(currentPosition);
            textCurrentPosition.setText(currentPositionStr);
            // Setting the progress fires onProgressChanged. When the position equals the duration,
            // that handler recreates the player.
            seekBar.setProgress(currentPosition);
            threadHandler.postDelayed(this, 50);
        }
    }

    /*? get Question details ?*/

    private void getSingleQuestion(String token, int id) {
        // Shows the progress bar, requests the question for this token and ID, and fills or hides
        // each section from the "original" object in the reply.
        pb.setVisibility(View.VISIBLE);
        // Converter factories are tried in the order they are added. The scalars converter handles
        // only String and primitive types, so a JsonObject response falls through to Gson.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        ApiService client = retrofit.create(ApiService.class);
        Call<JsonObject> call = client.getSingleQuestion(token, id);
        // The call runs in the background. Retrofit delivers these callbacks on Android's main
        // thread, which is why the views are updated directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                JsonObject jsonObject = response.body();
                // serializeNulls keeps null fields in the logged JSON, so the log shows which
                // sections are absent.
                Gson gson = new GsonBuilder().serializeNulls().create();
                String json = gson.toJson(jsonObject);
                Log.e("response<>", json);
                // Only a 200 status is handled. Any other status leaves the screen with just the
                // progress bar hidden.
                if (response.code() == 200) {
                    if (!jsonObject.get("original").isJsonNull()) {
                        final JsonObject original = jsonObject.get("original").getAsJsonObject();
                        if (!original.get("video").isJsonNull()) {
                            ivQDetails.setVisibility(View.VISIBLE);
                            video_url = original.get("video").getAsString();
                            RequestOptions options = new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.thumbnail)
                                    .error(R.drawable.thumbnail);


                            // The video URL is loaded as a bitmap into ivQDetails. The thumbnail
                            // drawable is shown while loading and if the load fails.
                            Glide.with(context).asBitmap()
                                    .load(AppConstant.URL + video_url)
                                    .apply(options)
                                    .into(ivQDetails);
                            // The dialog is shown through the child fragment manager, so it
                            // belongs to this fragment rather than the activity.
                            vPlayBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(video_url)) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("VIDEO_URL", video_url);
                                        FaqViewDialog dialog = FaqViewDialog.newInstance();
                                        dialog.setArguments(bundle);
                                        dialog.show(getChildFragmentManager(), "FaqViewDialog");
                                    }
                                }
                            });

                        } else {
                            // Hides the whole video container, thumbnail and play button together.
                            videoView.setVisibility(View.GONE);
                        }
                        if (!original.get("audio").isJsonNull()) {
                            seekBarView.setVisibility(View.VISIBLE);
                            btnView.setVisibility(View.VISIBLE);
                            audio_url = original.get("audio").getAsString();
                            // The player is assigned before the activity check, so the playback
                            // controls find a player even if preparation is skipped. The one this
                            // screen had before it was left for another is released first.
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            // Start stays disabled until the new player is prepared, and the other
                            // controls only act through audio_url, so a player that is still
                            // preparing is only touched if the seek bar is dragged.
                            mediaPlayer = new MediaPlayer();
                            if (getActivity() == null) {
                                return;
                            }

                            // The response callback is already on the main thread; this queues the
                            // setup as a separate UI task.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The stream is prepared off the UI thread. Start, which
                                        // reads the duration, is enabled only once it can play,
                                        // so a clip that cannot be opened or prepared leaves it
                                        // disabled.
                                        button_start.setEnabled(false);
                                        mediaPlayer.setDataSource(AppConstant.URL + audio_url);
                                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                button_start.setEnabled(true);
                                            }
                                        });
                                        mediaPlayer.prepareAsync();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            seekBarView.setVisibility(View.GONE);
                            btnView.setVisibility(View.GONE);
                        }
                        // A null image leaves the image view and its click listener untouched,
                        // with no else branch.
                        if (!original.get("image").isJsonNull()) {
                            Picasso.get().load(AppConstant.URL + original.get("image").getAsString())
                                    .placeholder(R.drawable.place_holder)
                                    .error(R.drawable.place_holder)
                                    .transform(new RoundedTransformation(0, 0))
                                    .into(imgView);
                            imgView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The image path is read again from the captured original
                                    // object when the image is tapped.
                                    if (!TextUtils.isEmpty(original.get("image").getAsString())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("URL_IMAGE", original.get("image").getAsString());
                                        FaqViewDialog dialog = FaqViewDialog.newInstance();
                                        dialog.setArguments(bundle);
                                        dialog.show(getChildFragmentManager(), "FaqViewDialog");
                                    }
                                }
                            });

                        }
                        // The question label is bolded in black above the title; Html.fromHtml
                        // turns the markup into styled text.
                        if (!original.get("title").isJsonNull()) {
                            tvQQ.setText(Html.fromHtml("<big><font color='#000000'><b>" + context.getString(R.string.question) + ": </b></font></big><br>"
                                    + original.get("title").getAsString()));
                        } else {
                            tvQQ.setVisibility(View.GONE);
                        }
                        if (!original.get("description").isJsonNull()) {
                            tvDesc.setText(Html.fromHtml("<big><font color='#000000'><b>" + context.getString(R.string.desc) + ": </b></font></big><br>"
                                    + original.get("description").getAsString()));
                        } else {
                            tvDesc.setVisibility(View.GONE);
                        }
                        // Requires both a non-null animal object and a non-empty name inside it;
                        // otherwise the label is hidden.
                        if (!original.get("animal").isJsonNull() && !TextUtils.isEmpty(original.get("animal").getAsJsonObject().get("name").getAsString())) {
                            tvAnimalName.setText(original.get("animal").getAsJsonObject().get("name").getAsString());
                        } else {
                            tvAnimalName.setVisibility(View.GONE);
                        }
                        // An answer is shown only when its description is non-empty. In that case
                        // the edit button stays hidden.
                        if (!original.get("answer").isJsonNull() && !TextUtils.isEmpty(original.get("answer").getAsJsonObject().get("description").getAsString())) {
                            btnEQuestion.setVisibility(View.GONE);
                            final String desc = original.get("answer").getAsJsonObject().get("description").getAsString();
                            // Long answers start collapsed. A 200-character answer shows
                            // characters 0 to 119 with showAns visible, while one of 120
                            // characters or fewer is shown whole and both toggles are gone.
                            if (desc.length() > 120) {
                                ans_to_question.setText(Html.fromHtml("<big><font color='#FFF'><b>" + context.getString(R.string.answer) + ": </b></font></big><br>"
                                        + desc.substring(0, 120)));
                                hideAns.setVisibility(View.INVISIBLE);
                                showAns.setVisibility(View.VISIBLE);
                            } else {
                                ans_to_question.setText(Html.fromHtml("<big><font color='#FFF'><b>" + context.getString(R.string.answer) + ": </b></font></big><br>"
                                        + desc));
                                showAns.setVisibility(View.GONE);
                                hideAns.setVisibility(View.GONE);
                            }
                            // Expanding swaps the toggles and shows the full captured description.
                            showAns.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAns.setVisibility(View.INVISIBLE);
                                    hideAns.setVisibility(View.VISIBLE);
                                    ans_to_question.setText(Html.fromHtml("<big><font color='#FFF'><b>" + context.getString(R.string.answer) + ": </b></font></big><br>"
                                            + desc));
                                }
                            });
                            hideAns.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Collapsing repeats the same 120-character rule used for the
                                    // first display, so the text returns to its initial state.
                                    if (desc.length() > 120) {
                                        hideAns.setVisibility(View.INVISIBLE);
                                        showAns.setVisibility(View.VISIBLE);
                                        ans_to_question.setText(Html.fromHtml("<big><font color='#FFF'><b>" + context.getString(R.string.answer) + ": </b></font></big><br>"
                                                + desc.substring(0, 120)));
                                    } else {
                                        hideAns.setVisibility(View.GONE);
                                        showAns.setVisibility(View.GONE);
                                        ans_to_question.setText(Html.fromHtml("<big><font color='#FFF'><b>" + context.getString(R.string.answer) + ": </b></font></big><br>"
                                                + desc.substring(0, desc.length())));
                                    }
                                }
                            });
                        } else {
                            // With no answer, the edit button replaces the whole answer block.
                            btnEQuestion.setVisibility(View.VISIBLE);
                            rlA2Q.setVisibility(View.GONE);
                        }
                        // Wired on every 200 response, but it can only be tapped when the
                        // no-answer branch made the button visible.
                        btnEQuestion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                Question questionFragment = new Question();
                                bundle.putString("QUESTION_TYPE", "EDIT");
                                // The question's own id from the response is passed on, with
                                // "EDIT" as QUESTION_TYPE, so the Question fragment opens in edit
                                // mode for this entry.
                                bundle.putInt("ID", original.get("id").getAsInt());
                                questionFragment.setArguments(bundle);
                                myCommunicator.setContentFragment(questionFragment, true);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed request only hides the progress bar; no message is shown and the
                // sections keep their layout defaults.
                pb.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops only while playing when the fragment leaves its activity. onDestroy, which runs
        // before, has already stopped and released any player that was created, playing or not,
        // and removed the seek bar loop.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending update runnable, however many Start presses posted.
        // This has to happen before release, because a loop still running would call
        // getCurrentPosition on a released player.
        threadHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Nulling the field makes the check in onDetach, which runs afterwards, skip the
            // released player.
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here so initUi has a context; onActivityCreated assigns it again from
        // getActivity().
        this.context = context;
    }
}
