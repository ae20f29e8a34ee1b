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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.OpinionAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.dialog.OpinionInput;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.holder.AllMenu;
import com.teltero.teltero.model.Temp;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.utils.AppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class VideoDetails extends BaseFragment implements
        MediaPlayer.OnPreparedListener
{
    /**
     * Set first in onAttach and again in onActivityCreated. The Retrofit callbacks use it for
     * toasts, dialogs and adapters.
     */
    private Context context;
    private Bundle bundle;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Handler mHandler;
    private Runnable mRunnable;
    private TextView not_found, videoHead;
    private EditText etFeedback;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private FrameLayout playerYoutube;
    private ProgressBar pb;
    private RelativeLayout videoDetailsNoFound, playerHolder;
    private MediaController mediaController;
    private RecyclerView mRecyclerView;
    private WebView detailsTag;
    private Tiny tiny;
    private int position = 0;
    private OpinionAdapter adapter;
    /**
     * Rows behind the current adapter. Every successful fetch replaces this reference, and the row
     * listeners read the field when tapped, so they always index into the most recently loaded
     * list.
     */
    private ArrayList<Temp> tempList = new ArrayList<>();
    private AllMenu menus = new AllMenu();
    /**
     * Passed to every OpinionAdapter. It becomes "Y" only when the cached menu grants an
     * "approve_comment" child under VideoController.
     */
    private String approve_comment = "N";
    private YouTubePlayerSupportFragmentX youTubePlayerFragment;
    private YouTubePlayer YPlayer;
    /**
     * The id string computed from the YouTube link. It is kept in a field because the asynchronous
     * initialization callback reads it later.
     */
    private String youtubeUrl;

    public VideoDetails() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        youTubePlayerFragment = YouTubePlayerSupportFragmentX.newInstance();

        // commit() only schedules the transaction, so it runs after the view returned below is
        // attached and the R.id.playerYoutube container exists.
        getChildFragmentManager().beginTransaction().replace(R.id.playerYoutube, youTubePlayerFragment).commit();

        return inflater.inflate(R.layout.video_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Overwrites the context stored in onAttach with the hosting activity. The two are
        // normally the same object.
        context = getActivity();

        bundle = getArguments();
        // initUi calls getView() throughout, so it can only run once onCreateView has returned the
        // inflated layout.
        initUi();
    }

    private void initUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // "MyPref" is the source of MENU_RESPONSE, TOKEN and ACCESS_TOKEN, which are all read
        // below.
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightOfScreen = metrics.heightPixels / 3;

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        Typeface tfBd = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // Tints the toolbar's navigation icon with colorBlack using SRC_ATOP, so the icon shape
        // keeps its outline but takes the new color.
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(this.getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(this.getResources().getColor(R.color.colorBg));

        pb = getView().findViewById(R.id.pbVideoDetails);
        playerView = getView().findViewById(R.id.player_view);
        playerYoutube = getView().findViewById(R.id.playerYoutube);
        videoDetailsNoFound = getView().findViewById(R.id.videoDetailsNoFound);
        playerHolder = getView().findViewById(R.id.playerHolder);
        not_found = getView().findViewById(R.id.not_found);
        videoHead = getView().findViewById(R.id.videoHead);
        detailsTag = getView().findViewById(R.id.videoDetails);
        etFeedback = getView().findViewById(R.id.etFeedback);

        not_found.setTypeface(tf);
        videoHead.setTypeface(tfBd);
        etFeedback.setTypeface(tf);

        mRecyclerView = getView().findViewById(R.id.recView);
        // Comments are shown in a one-column vertical grid with a line_divider drawn between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.line_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // MENU_RESPONSE is cached JSON of the user's menu. When it is absent, menus stays the
        // empty AllMenu and approve_comment stays "N".
        if (!TextUtils.isEmpty(pref.getString("MENU_RESPONSE", ""))) {
            JsonParser parser = new JsonParser();
            JsonObject menuJson = (JsonObject) parser.parse(pref.getString("MENU_RESPONSE", ""));
            menus = new Gson().fromJson(menuJson, AllMenu.class);
            // Any child named "approve_comment" (case-insensitive) sets the flag. Duplicates
            // simply set it again.
            if (menus.getVideoController().getName().equalsIgnoreCase("VideoController")) {
                for (int i = 0; i < menus.getVideoController().getChild().size(); i++) {
                    if (menus.getVideoController().getChild().get(i).getName().equalsIgnoreCase("approve_comment")) {
                        approve_comment = "Y";
                    }
                }
            }
        }

        // The feedback field stays visible only when TOKEN is set and ACCESS_TOKEN is empty. That
        // is the same token state that later loads comments through getAllComments.
        if (TextUtils.isEmpty(pref.getString("TOKEN", "")) || !TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
            etFeedback.setVisibility(View.GONE);
        } else {
            // With no key listener the field cannot be typed into, so it behaves like a button
            // that opens the OpinionInput dialog.
            etFeedback.setKeyListener(null);
            etFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The first tap on an unfocused field can be used up in gaining focus.
                        // Forwarding the focus gain to the click handler makes that first tap open
                        // the dialog too.
                        etFeedback.callOnClick();
                    }
                }
            });

            etFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tiny is only set when the arguments carry VIDEO_DETAILS. Without it there is
                    // no id to send, so the tap does nothing.
                    if (tiny == null) return;
                    Bundle bundle = new Bundle();
                    // OpinionInput receives the video id and the event name "video".
                    bundle.putInt("VIDEO_ID", tiny.getId());
                    bundle.putString("SUCCESS_EVENT", "video");
                    OpinionInput newFragment = new OpinionInput();
                    newFragment.setArguments(bundle);
                    if (getFragmentManager() != null) {
                        newFragment.show(getFragmentManager(), "TAG");
                    }
                }
            });
        }

        // Without VIDEO_DETAILS the toolbar gets the generic learning_video title and nothing is
        // played.
        if (bundle.getParcelable("VIDEO_DETAILS") != null) {

            tiny = new Tiny();

            tiny = bundle.getParcelable("VIDEO_DETAILS");
            toolbar.setTitle(tiny.getCategory_name());
            // An empty link leaves the title, description and both players unset, even though the
            // toolbar title has already been applied.
            if (!TextUtils.isEmpty(tiny != null ? tiny.getLink() : null)) {
                if (getActivity() == null) return;

                if (!TextUtils.isEmpty(tiny.getTitle())) {
                    videoHead.setText(tiny.getTitle());
                }

                if (!TextUtils.isEmpty(tiny.getDescription())) {
                    // The description is rendered as HTML. Using AppConstant.BASE_URL as the base
                    // URL makes relative image and link paths in it resolve against the server.
                    detailsTag.getSettings().setDomStorageEnabled(true);
                    detailsTag.getSettings().setLoadsImagesAutomatically(true);
                    detailsTag.loadDataWithBaseURL(AppConstant.BASE_URL, tiny.getDescription(),
                            "text/html", "UTF-8", "");
                }

                if (tiny.getLink().contains("https://www.youtube.com")) {

                    String link = tiny.getLink();
                    playerView.setVisibility(View.GONE);
                    playerYoutube.setVisibility(View.VISIBLE);
                    youtubeUrl = AppConstant.youtubeId(link);
                    // When the derived id carries a start-time segment, only the part before "&t="
                    // is loaded. For example, "abc&t=30" loads "abc".
                    boolean seqFound = youtubeUrl.contains("&t=");

                    // Initialization is asynchronous. loadVideo and play run only in the success
                    // callback, after the YouTube service has handed over a player.
                    youTubePlayerFragment.initialize(AppConstant.YOUTUBE_KEY, new YouTubePlayer.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                            YPlayer = youTubePlayer;
                            if (seqFound) {
                                String[] parts = youtubeUrl.split("&t=");
                                YPlayer.loadVideo(parts[0]);
                            } else {
                                YPlayer.loadVideo(youtubeUrl);
                            }
                            YPlayer.play();
                            YPlayer.setShowFullscreenButton(true);
                            YPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                        }

                        // On failure nothing is shown or retried.
                        @Override
                        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                        }
                    });
                } else {
                    playerView.setVisibility(View.VISIBLE);
                    playerYoutube.setVisibility(View.GONE);
                    // The null check keeps a single ExoPlayer for the fragment's lifetime.
                    // releasePlayer sets the field back to null so that a later call builds a new
                    // one.
                    if (player == null) {
                        // Buffering keeps between 3000 and 5000 ms of media. Playback starts after
                        // 1500 ms is buffered, or after 5000 ms following a rebuffer. A target of
                        // -1 bytes leaves the byte target to the library, and true makes the time
                        // thresholds take priority over size.
                        DefaultLoadControl loadControl = new DefaultLoadControl(
                                new DefaultAllocator(true, 16),
                                3000,
                                5000,
                                1500,
                                5000,
                                -1,
                                true);

                        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
                        // Adaptive selection uses the bandwidth meter's estimates to choose among
                        // the available track qualities.
                        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                                new AdaptiveTrackSelection.Factory(defaultBandwidthMeter);
                        DefaultTrackSelector trackSelector =
                                new DefaultTrackSelector(videoTrackSelectionFactory);

                        player = ExoPlayerFactory.newSimpleInstance(
                                new DefaultRenderersFactory(context), trackSelector, loadControl);
                    }
                    // Bound on every call: a view recreated from the back stack is a new one.
                    playerView.setPlayer(player);

                    try {

                        // Non-YouTube links are treated as paths relative to AppConstant.URL. For
                        // example, a link "v/1.mp4" becomes AppConstant.URL followed by "v/1.mp4".
                        String videoUrl = AppConstant.URL + tiny.getLink();
                        Uri myUri = Uri.parse(videoUrl);
                        if (myUri == null) return;

                        buildMediaSource(myUri);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            toolbar.setTitle(this.getResources().getString(R.string.learning_video));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the transition animations and then pops this fragment, returning to
                // whatever is beneath it on the back stack.
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Which endpoint loads comments depends on the stored tokens. TOKEN alone uses
        // getAllComments, ACCESS_TOKEN alone uses getComments, and when both or neither are set no
        // comments are loaded at all, nor without video details. Offline, only the dialog is shown.
        if (AppConstant.isOnline(context)) {
            if (tiny == null) return;
            if (!TextUtils.isEmpty(pref.getString("TOKEN", "")) && TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
                getAllComments(pref.getString("TOKEN", ""), tiny.getId());
            } else if (TextUtils.isEmpty(pref.getString("TOKEN", "")) && !TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
                getComments(pref.getString("ACCESS_TOKEN", ""), tiny.getId());
            }
        } else {
            AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
        }
    }

    /**
     * Creates an extractor-based source for a single progressive file, prepares the current player
     * with it and starts playback once enough is buffered. player must already be built, as initUi
     * ensures before calling this.
     */
    private void buildMediaSource(Uri uri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The user agent is built from the app_name string, and the bandwidth meter is created per
        // call, so each source gets its own measurement.
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(context,
                        Util.getUserAgent(context, getString(R.string.app_name)), bandwidthMeter);
        ExtractorMediaSource mediaSource =
                new ExtractorMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);

        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Frees the player's resources. Setting the field to null lets initUi build a fresh player
     * later.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Pauses by clearing play-when-ready, which keeps the buffered media and position so playback
     * can resume where it stopped.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    /**
     * Sets play-when-ready, so playback continues from the current position once the player is
     * ready.
     */
    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
        // mRunnable is only removed when one has been assigned.
        if (mRunnable != null) mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released here, when the fragment itself is destroyed, rather than with its
        // view. That pairs with the reuse check in initUi.
        releasePlayer();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * Loads the approved comments for videoId using TOKEN. A non-empty approved_comments array
     * replaces tempList and installs a new adapter. The progress bar is shown for the duration of
     * the call.
     */
    private void getAllComments(String token, int videoId) {
        pb.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        Call<JsonObject> jsonObjectCall = service.getAllComments(token, videoId);
        jsonObjectCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                // A non-2xx reply has no body and is handled like a failed call.
                if (response.body() == null) return;
                // The payload sits inside an "original" object. Its boolean "status" decides
                // success, and on failure its "errors" string is shown.
                JsonObject jsonObject = response.body().get("original").getAsJsonObject();
                boolean status = jsonObject.get("status").getAsBoolean();
                String json = new GsonBuilder().serializeNulls().create().toJson(jsonObject);
                Log.e("response", json);
                if (response.code() == 200 && status) {
                    // An empty array leaves the previous adapter and list in place, so old rows
                    // stay on screen.
                    if (jsonObject.get("approved_comments").getAsJsonArray().size() > 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<Temp>>() {
                        }.getType();
                        tempList = gson.fromJson(jsonObject.get("approved_comments").getAsJsonArray(), type);
                        adapter = new OpinionAdapter(context, approve_comment, tempList, new OpinionAdapter.MyAdapterListener() {
                            @Override
                            public void deleteOpinion(View v, int position) {
                                if (AppConstant.isOnline(context)) {
                                    // The adapter position is shifted down by one to index
                                    // tempList. For example, a tap on row 3 deletes the comment at
                                    // index 2.
                                    deleteOpinionDialog(getResources().getString(R.string.delete_comment), getResources().getString(R.string.agree_delete), tempList.get(position - 1).getId(), position);
                                } else {
                                    AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
                                }
                            }

                            @Override
                            public void approvedDeny(View v, int position) {

                            }
                        });
                        mRecyclerView.setAdapter(adapter);
                    }
                } else if (response.code() == 200 && !status) {
                    Toast.makeText(context, jsonObject.get("errors").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only hides the progress bar. The list keeps whatever it showed
                // before.
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads all comments for videoId using ACCESS_TOKEN. This path reads "success" instead of
     * "status" and the "comments" array instead of "approved_comments". Its adapter also supports
     * approve/deny.
     */
    private void getComments(String token, int videoId) {
        pb.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        Call<JsonObject> jsonObjectCall = service.getComments(token, videoId);
        jsonObjectCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                if (response.body() == null) return;
                JsonObject jsonObject = response.body().get("original").getAsJsonObject();
                boolean status = jsonObject.get("success").getAsBoolean();
                String json = new GsonBuilder().serializeNulls().create().toJson(jsonObject);
                Log.e("admin", json);
                if (response.code() == 200 && status) {
                    if (jsonObject.get("comments").getAsJsonArray().size() > 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<Temp>>() {
                        }.getType();
                        tempList = gson.fromJson(jsonObject.get("comments").getAsJsonArray(), type);

                        adapter = new OpinionAdapter(context, approve_comment, tempList, new OpinionAdapter.MyAdapterListener() {
                            @Override
                            public void deleteOpinion(View v, int position) {
                                if (AppConstant.isOnline(context)) {
                                    // Here the adapter position is used as the tempList index
                                    // unchanged.
                                    deleteOpinionDialog(getResources().getString(R.string.delete_comment), getResources().getString(R.string.agree_delete), tempList.get(position).getId(), position);
                                } else {
                                    AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
                                }
                            }

                            @Override
                            public void approvedDeny(View v, int position) {
                                // The adapter position is shifted down by one to pick the comment
                                // from tempList.
                                Temp temp = tempList.get(position - 1);

                                JsonObject jsonObject1 = new JsonObject();
                                // Toggles approval. A comment with approved_by 7 is sent
                                // {"approved":0}, and one with approved_by 0 is sent
                                // {"approved":1}.
                                if (temp.getApproved_by() > 0) {
                                    jsonObject1.addProperty("approved", 0);
                                } else {
                                    jsonObject1.addProperty("approved", 1);
                                }

                                approvedDenyAPI(pref.getString("ACCESS_TOKEN", ""), jsonObject1, temp.getId());
                            }
                        });
                        mRecyclerView.setAdapter(adapter);
                    }
                } else if (response.code() == 200 && !status) {
                    Toast.makeText(context, jsonObject.get("errors").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the approval change for commentId. On success with a non-empty "comments" array, it
     * replaces tempList and the adapter with the returned list and toasts the server's "message".
     */
    private void approvedDenyAPI(String token, JsonObject object, int commentId) {
        pb.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        Call<JsonObject> jsonObjectCall = service.approvedDeny(token, object, commentId);
        jsonObjectCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                if (response.body() == null) return;
                JsonObject jsonObject = response.body().get("original").getAsJsonObject();
                boolean status = jsonObject.get("status").getAsBoolean();
                String json = new GsonBuilder().serializeNulls().create().toJson(jsonObject);
                Log.e("admin<><>", json);
                if (response.code() == 200 && status) {
                    // Both the presence of "comments" and its size are checked. A success reply
                    // without a list only hides the progress bar and keeps the current rows.
                    if (jsonObject.has("comments") && jsonObject.get("comments").getAsJsonArray().size() > 0) {
                        tempList.clear();
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<Temp>>() {
                        }.getType();
                        tempList = gson.fromJson(jsonObject.get("comments").getAsJsonArray(), type);

                        Toast.makeText(context, jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();

                        // The new adapter is wired with the same two listeners, so the rows it
                        // shows can be deleted or toggled again.
                        adapter = new OpinionAdapter(context, approve_comment, tempList, new OpinionAdapter.MyAdapterListener() {
                            @Override
                            public void deleteOpinion(View v, int position) {
                                if (AppConstant.isOnline(context)) {
                                    deleteOpinionDialog(getResources().getString(R.string.delete_comment), getResources().getString(R.string.agree_delete), tempList.get(position).getId(), position);
                                } else {
                                    AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
                                }
                            }

                            @Override
                            public void approvedDeny(View v, int position) {
                                Temp temp = tempList.get(position - 1);

                                JsonObject jsonObject1 = new JsonObject();
                                if (temp.getApproved_by() > 0) {
                                    jsonObject1.addProperty("approved", 0);
                                } else {
                                    jsonObject1.addProperty("approved", 1);
                                }

                                approvedDenyAPI(pref.getString("ACCESS_TOKEN", ""), jsonObject1, temp.getId());
                            }
                        });

                        mRecyclerView.setAdapter(adapter);
                    }
                } else if (response.code() == 200 && !status) {
                    // This endpoint reports failures in "message", whereas the two loaders read
                    // "errors".
                    Toast.makeText(context, jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a confirmation dialog from the custom alert layout. OK starts the delete, and the
     * dialog is handed along so it is closed only when the server replies. NO just closes it.
     */
    private void deleteOpinionDialog(String mainTitle, String mainDesc, int id, int position) {
        final View alertView = LayoutInflater.from(getContext()).inflate(R.layout.alert, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is created first and given the custom view afterwards, so setView replaces
        // the builder's default content.
        final AlertDialog dialog = builder.create();
        dialog.setView(alertView);

        TextView alertTitle = alertView.findViewById(R.id.alertTitle);
        TextView alertDesc = alertView.findViewById(R.id.alertDesc);
        alertTitle.setText(mainTitle);
        alertDesc.setText(mainDesc);
        View btnOk = alertView.findViewById(R.id.btnOk);
        View btnNO = alertView.findViewById(R.id.btnNO);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion always uses TOKEN, whichever token loaded the list.
                deleteComment(pref.getString("TOKEN", ""), id, position, dialog);
            }
        });

        btnNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * On a 200 response with a body, the comment at adapter position (the header is row 0) is
     * removed from tempList and from the list shown, and the dialog closes. Any other response
     * closes the dialog without changing the list.
     */
    private void deleteComment(String token, int id, int position, AlertDialog dialog) {
        pb.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        Call<JsonObject> jsonObjectCall = service.deleteComment(token, id);
        jsonObjectCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                // The body is null on a non-2xx reply. The null check below keeps such a reply
                // from touching the list.
                JsonObject jsonObject = response.body();
                String json = new GsonBuilder().serializeNulls().create().toJson(jsonObject);
                Log.e("response", json);
                if (jsonObject != null && response.code() == 200) {
                    // tempList is indexed one below the adapter position, while the adapter is
                    // notified with the position as it was tapped. For example, row 3 removes
                    // index 2 and animates row 3 away.
                    tempList.remove(position - 1);
                    adapter.notifyItemRemoved(position);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure hides the progress bar but leaves the confirmation dialog
                // open, so the user can tap OK again or dismiss it.
                pb.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps a context from attach time, before onActivityCreated stores the activity again.
        this.context = context;
    }

}
