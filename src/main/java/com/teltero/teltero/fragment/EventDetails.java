/*
 * Shows one event story that arrives as a parcelled Faq under "VIDEO_DETAILS": its title, its HTML
 * details in a WebView, and its video, played either by an embedded YouTube player or by an
 * ExoPlayer stream built from AppConstant.URL plus the stored path. All setup happens in initUi,
 * which runs from onActivityCreated once the inflated view and the arguments exist. initUi reads
 * the "MyPref" preferences for cached menu JSON and for the TOKEN and ACCESS_TOKEN values; these
 * decide whether comments can be approved, whether the feedback field is shown, and which comment
 * endpoint is called. Each comment request fills tempList and builds an OpinionAdapter over it,
 * and the adapter's callbacks lead to the delete dialog and delete request or to the approve/deny
 * request, which reloads the list. The ExoPlayer is paused in onPause and released in onDestroy.
 */
package com.teltero.teltero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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

import androidx.annotation.Nullable;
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
import com.teltero.teltero.model.Faq;
import com.teltero.teltero.model.Temp;
import com.teltero.teltero.utils.AppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Lifecycle order matters here: onAttach stores the context, onCreateView inflates video_details
 * and schedules the YouTube child fragment, and onActivityCreated runs initUi, which needs
 * getView(), the arguments and the preferences.
 */
public class EventDetails extends BaseFragment {

    private Handler mHandler;
    private Runnable mRunnable;
    private Bundle bundle;
    private int position = 0;
    private MediaController mediaController;
    private TextView videoHead,not_found;
    private WebView videoDsc;
    private ProgressBar pb;
    private PlayerView playerView;
    private FrameLayout playerYoutube;
    /**
     * Created lazily in initUi for non-YouTube videos, and reset to null by releasePlayer, so
     * every method that uses it checks for null first.
     */
    private SimpleExoPlayer player;
    /**
     * The story being shown, read from the arguments in initUi; it may be null, so later code
     * checks it before use.
     */
    private Faq tiny;
    private YouTubePlayerSupportFragmentX youTubePlayerFragment;
    /**
     * Set only when the YouTube player finishes initializing, and stays null when initialization
     * fails.
     */
    private YouTubePlayer YPlayer;
    /**
     * Holds the value from AppConstant.youtubeId, which may still carry an "&t=" suffix that is
     * split off before loading.
     */
    private String youtubeUrl;
    private RelativeLayout playerHolder,videoDetailsNoFound;
    /**
     * Comments backing the adapter. It is replaced whenever comments are fetched or reloaded, and
     * its entry i is shown at adapter position i + 1, under the header row.
     */
    private ArrayList<Temp> tempList = new ArrayList<>();
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Context context;
    private EditText etFeedback;
    private OpinionAdapter adapter;
    private RecyclerView mRecyclerView;
    private AllMenu menus = new AllMenu();
    /**
     * Passed to every OpinionAdapter built here; it stays "N" unless the cached menu grants the
     * approve_comment child.
     */
    private String approve_comment = "N";

    public EventDetails() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The transaction is committed before the layout is returned; commit() schedules it rather
        // than running it at once, so the R.id.playerYoutube container from video_details exists
        // by the time it is applied.
        youTubePlayerFragment = YouTubePlayerSupportFragmentX.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.playerYoutube, youTubePlayerFragment).commit();

        return inflater.inflate(R.layout.video_details, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reassigned from the activity here even though onAttach already set it, so initUi and the
        // callbacks use the hosting activity as the context.
        context = getActivity();
        // initUi reads "VIDEO_DETAILS" from this bundle, so the fragment must be created with
        // arguments set.
        this.bundle = getArguments();
        initUi();
    }

    private void initUi() {

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // Same preferences file that holds the cached menu response and both tokens read below.
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels / 3;


        final Typeface tfMal = Typeface.createFromAsset(context.getAssets(),
                "fonts/Nirmala.ttf");
        final Typeface tfMalb = Typeface.createFromAsset(context.getAssets(),
                "fonts/NirmalaB.ttf");


        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // Tints the navigation icon black. This needs the toolbar in video_details to define a
        // navigation icon, because getNavigationIcon() is dereferenced directly.
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.
                createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(context.getResources().getString(R.string.details_event));



        pb = getView().findViewById(R.id.pbVideoDetails);

        playerView = getView().findViewById(R.id.player_view);
        playerYoutube = getView().findViewById(R.id.playerYoutube);
        videoDetailsNoFound = getView().findViewById(R.id.videoDetailsNoFound);
        playerHolder = getView().findViewById(R.id.playerHolder);
        not_found = getView().findViewById(R.id.not_found);

        videoHead = getView().findViewById(R.id.videoHead);
        videoDsc = getView().findViewById(R.id.videoDetails);
        etFeedback = getView().findViewById(R.id.etFeedback);

        not_found.setTypeface(tfMal);
        videoHead.setTypeface(tfMalb);
        etFeedback.setTypeface(tfMal);


        mRecyclerView = getView().findViewById(R.id.recView);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.line_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // A one-column vertical grid behaves as a plain list, with the divider drawn between rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,1,RecyclerView.VERTICAL,false);
        mRecyclerView.setLayoutManager(gridLayoutManager);


//        get json response from local


        if(!TextUtils.isEmpty(pref.getString("MENU_RESPONSE",""))){
            JsonObject parsedJson = (JsonObject) new JsonParser().parse(pref.getString("MENU_RESPONSE",""));

            Gson gson = new Gson();
            menus = gson.fromJson(parsedJson, AllMenu.class);

            // The cached menu must include a video controller with a name and a child list, since
            // both are read without null checks.
            if (menus.getVideoController().getName().equalsIgnoreCase("VideoController")){

                for(int i=0; i<menus.getVideoController().getChild().size(); i++){
                    if (menus.getVideoController().getChild().get(i).getName().equalsIgnoreCase("approve_comment")){
                        approve_comment = "Y";
                    }
                }

            }
        }

        // The feedback field appears only for users with TOKEN and without ACCESS_TOKEN, the same
        // users whose comment list comes from getAllCommentSuccess.
        if(!TextUtils.isEmpty(pref.getString("TOKEN","")) && TextUtils.isEmpty(pref.getString("ACCESS_TOKEN",""))){
            // Removing the key listener makes the field uneditable, so typing never happens here
            // and a tap opens the OpinionInput dialog instead.
            etFeedback.setKeyListener(null);
            // The first tap on an unfocused field only gives it focus, so focus is forwarded to
            // the click handler to open the dialog on that same tap.
            etFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus)
                        etFeedback.callOnClick();
                }
            });
            etFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bb = new Bundle();
                    // tiny is read when the field is clicked, not when the listener is made. It is
                    // assigned a few lines further on, so clicks see the parcelled Faq, if any.
                    if (tiny == null) {
                        return;
                    }
                    bb.putInt("VIDEO_ID",tiny.getId());
                    // OpinionInput receives the story id and the "success" marker; the dialog is
                    // shown only while this fragment is attached to a fragment manager.
                    bb.putString("SUCCESS_EVENT","success");
                    OpinionInput opinionInput = new OpinionInput();
                    opinionInput.setArguments(bb);
                    if (getFragmentManager() != null) {
                        opinionInput.show(getFragmentManager(), "TAG");
                    }

                }
            });

        }else{
            etFeedback.setVisibility(View.GONE);
        }

        tiny = new Faq();
        // getParcelable returns null when the key is absent, which replaces the Faq built on the
        // line above.
        tiny = bundle.getParcelable("VIDEO_DETAILS");

        // The title and the details are shown whether or not the story has a video.
        if (tiny != null && !TextUtils.isEmpty(tiny.getTitle())) {
            videoHead.setText(tiny.getTitle());
        }

        if (tiny != null && !TextUtils.isEmpty(tiny.getDetails())) {
            videoDsc.getSettings().setDomStorageEnabled(true);
            videoDsc.getSettings().setLoadsImagesAutomatically(true);
            // Loading with BASE_URL as the base lets relative links and images in the details HTML
            // resolve against the API host; DOM storage and automatic image loading are turned on
            // just before for that content.
            videoDsc.loadDataWithBaseURL(AppConstant.BASE_URL, tiny.getDetails(), "text/html", "UTF-8", "");
        }

        // A null Faq or an empty video string skips the player setup, and leaves both player
        // views as the layout defines them.
        if (!TextUtils.isEmpty(tiny != null ? tiny.getVideo() : null)) {

            // Returning here also skips the toolbar back listener and the comment request further
            // down.
            if (getActivity() == null) {
                return;
            }

            if(tiny.getVideo().contains("https://www.youtube.com")){

                playerView.setVisibility(View.GONE);
                playerYoutube.setVisibility(View.VISIBLE);

                youtubeUrl = AppConstant.youtubeId(tiny.getVideo());
                // Computed once, before initialization, so the success callback knows whether a
                // start-time part must be removed.
                final boolean seqFound = youtubeUrl.contains("&t=");

                youTubePlayerFragment.initialize(AppConstant.YOUTUBE_KEY,
                        new YouTubePlayer.OnInitializedListener() {
                            @Override
                            public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                                YouTubePlayer youTubePlayer, boolean b) {

                                YPlayer = youTubePlayer;
                                if(seqFound){
                                    String delims = "&t=";
                                    // For example, "abc&t=42" splits into "abc" and "42"; only
                                    // "abc" is loaded, so playback starts from the beginning.
                                    String[] parts = youtubeUrl.split(delims);
                                    YPlayer.loadVideo(parts[0]);
                                }else{
                                    YPlayer.loadVideo(youtubeUrl);
                                }

                                // Playback starts at once after loading, with the fullscreen
                                // button and the default player style.
                                YPlayer.play();

                                YPlayer.setShowFullscreenButton(true);

                                YPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

                            }

                            @Override
                            public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                                YouTubeInitializationResult youTubeInitializationResult) {

                            }
                        });

            }else{


                playerView.setVisibility(View.VISIBLE);
                playerYoutube.setVisibility(View.GONE);

                // The player is built only once; if initUi runs again while a player exists, the
                // existing player is reused and given the new source.
                if (player == null) {

                    // Buffers between 3 s and 5 s of media, starts playback after 1.5 s is
                    // buffered, and waits for 5 s after a rebuffer; -1 lets the target buffer size
                    // follow the selected tracks, and time thresholds take priority over size.
                    DefaultLoadControl loadControl = new DefaultLoadControl(
                            new DefaultAllocator(true, 16), 3000,
                            5000, 1500, 5000, -1, true);

                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new
                            AdaptiveTrackSelection.Factory(bandwidthMeter);
                    DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                    player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context), trackSelector,
                            loadControl);

                    playerView.setPlayer(player);
                }
                try {
                    // Any exception while parsing the URI or preparing the player is printed, and
                    // the screen is left without a playing video.
                    Uri myUri = Uri.parse(AppConstant.URL + tiny.getVideo());
                    if (myUri == null) {
                        return;
                    }
                    buildMediaSource(myUri);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back pops this fragment from the activity's back stack with the app's exit
                // and enter animations, instead of finishing the activity.
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        // The comment endpoint follows which token is stored. TOKEN alone loads approved comments,
        // ACCESS_TOKEN alone loads all event comments, and when both or neither are present, or
        // there is no story, nothing is requested.
        if (AppConstant.isOnline(context)){

            if(tiny != null && !TextUtils.isEmpty(pref.getString("TOKEN","")) && TextUtils.isEmpty(pref.getString("ACCESS_TOKEN",""))){
                getAllCommentSuccess(pref.getString("TOKEN",""),tiny.getId());
            }else if(tiny != null && TextUtils.isEmpty(pref.getString("TOKEN","")) && !TextUtils.isEmpty(pref.getString("ACCESS_TOKEN",""))){
                getEventComments(pref.getString("ACCESS_TOKEN",""),tiny.getId());
            }

        }else{
            // Offline, no comment request is made and only the error dialog is shown.
            AppConstant.openDialog(context,"No Internet",context.getResources().getString(R.string.internet_error));
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback but keeps the player; mHandler is touched only when a runnable was set.
        pausePlayer();
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released here rather than in onPause, so a paused screen keeps its
        // buffered media; nulling it lets initUi build a fresh one.
        releasePlayer();
    }

    /**
     * Builds an HTTP data source whose user agent is derived from the app name, wraps the URI in
     * an extractor source, and prepares the shared player. setPlayWhenReady(true) makes playback
     * begin as soon as enough is buffered. The player must already exist.
     */
    private void buildMediaSource(Uri mUri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.app_name)), bandwidthMeter);
        ExtractorMediaSource mVideoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri);
        player.prepare(mVideoSource);
        player.setPlayWhenReady(true);

    }

    /**
     * Safe to call more than once, because the field is cleared after the first release.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Only pauses; the player keeps its position and buffered data so playback can continue later.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }


    /**
     * storyId is the Faq id of this screen. The server wraps its payload in an "original"
     * object, and the list is read from "approved_comments".
     */
    private void getAllCommentSuccess(String token, int storyId) {

        // The progress bar is hidden again in both onResponse and onFailure.
        pb.setVisibility(View.VISIBLE);

        // A new Retrofit instance is built on each call. The scalars converter handles only String
        // and primitive bodies, so the JsonObject results here are converted by the Gson factory
        // added after it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();

        ApiService service = retrofit.create(ApiService.class);

        Call<JsonObject> v = service.getAllCommentSuccess(token,storyId);
        v.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                pb.setVisibility(View.GONE);

                // An error status carries no body; as on a failure, only the progress bar is hidden.
                if (response.body() == null) {
                    return;
                }
                // The body must contain an "original" object with a boolean "status", or these
                // reads throw.
                JsonObject jsonObject = response.body().get("original").getAsJsonObject();
                boolean status = jsonObject.get("status").getAsBoolean();

                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .create();

                // serializeNulls keeps null fields in the logged copy, so the log shows the
                // complete payload.
                String json = gson.toJson(jsonObject);

                Log.e("response", json);

                // Only HTTP 200 is acted on: a true status fills the list, and a false status
                // shows the server's "errors" string as a toast.
                if (response.code() == 200 && status) {

                    // An empty "approved_comments" array leaves the RecyclerView without a new
                    // adapter, so no rows appear.
                    if (jsonObject.get("approved_comments").getAsJsonArray().size() > 0) {


                        Type type = new TypeToken<ArrayList<Temp>>() {
                        }.getType();
                        tempList = new Gson().fromJson(jsonObject.get("approved_comments").getAsJsonArray(),
                                type);

                        adapter = new OpinionAdapter(context, approve_comment,tempList, new OpinionAdapter.MyAdapterListener() {
                            @Override
                            public void deleteOpinion(View v, int position) {
                                // The adapter position counts the header row, so the comment is
                                // tempList entry position - 1.
                                if (AppConstant.isOnline(context)){
                                    // For example, a delete at adapter position 3 removes tempList
                                    // entry 2 and sends that entry's id.
                                    deleteOpinionDialog(getResources().getString(R.string.delete_comment), getResources().getString(R.string.agree_delete), tempList.get(position - 1).getId(), position - 1);
                                }else{
                                    AppConstant.openDialog(context,"No Internet",context.getResources().getString(R.string.internet_error));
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
                pb.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Loads every comment on the story for ACCESS_TOKEN users, reading the list from "original" →
     * "comments". Here the adapter's approve/deny callback is wired to approvedOrDenyAPI.
     */
    private void getEventComments(String token, int storyId) {

        pb.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();

        ApiService service = retrofit.create(ApiService.class);

        Call<JsonObject> v = service.getEventComments(token,storyId);
        v.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                pb.setVisibility(View.GONE);

                // An error status carries no body; as on a failure, only the progress bar is hidden.
                if (response.body() == null) {
                    return;
                }
                JsonObject jsonObject = response.body().get("original").getAsJsonObject();
                boolean status = jsonObject.get("status").getAsBoolean();

                if (response.code() == 200 && status) {

                    // As with approved comments, an empty array sets no adapter.
                    if (jsonObject.get("comments").getAsJsonArray().size() > 0) {


                        Type type = new TypeToken<ArrayList<Temp>>() {
                        }.getType();
                        tempList = new Gson().fromJson(jsonObject.get("comments").getAsJsonArray(),
                                type);

                        adapter = new OpinionAdapter(context, approve_comment,tempList, new OpinionAdapter.MyAdapterListener() {
                            @Override
                            public void deleteOpinion(View v, int position) {
                                AppConstant.isOnline(context);
                            }

                            @Override
                            public void approvedDeny(View v, int position) {

                                // The adapter position counts the header row, so position 1 is
                                // tempList entry 0.
                                Temp temp = tempList.get(position-1);

                                JsonObject jsonObject = new JsonObject();

                                // A positive approved_by is treated as approved, so the request
                                // flips it. For example, approved_by 7 sends {"approved":0}, and
                                // approved_by 0 sends {"approved":1}.
                                if(temp.getApproved_by() > 0){
                                    jsonObject.addProperty("approved",0);
                                }else{
                                    jsonObject.addProperty("approved",1);
                                }
                                // The token is read from preferences at click time, not captured
                                // when the list loaded.
                                approvedOrDenyAPI(pref.getString("ACCESS_TOKEN",""),jsonObject,temp.getId());

                            }

                        });
                        mRecyclerView.setAdapter(adapter);
                    }

                } else if (response.code() == 200 && !status) {

                    // A false status with HTTP 200 shows the server's "errors" string.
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
     * Sends the approval flag for comment commentId. On success the server returns the full comment
     * list, which replaces tempList, and the adapter is rebuilt with the same listener so later
     * toggles use the new list.
     */
    private void approvedOrDenyAPI(String token, JsonObject jsonObject, int commentId) {

        pb.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();

        ApiService service = retrofit.create(ApiService.class);

        Call<JsonObject> v = service.approvedOrDenyAPI(token,jsonObject,commentId);
        v.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                pb.setVisibility(View.GONE);

                // An error status carries no body; as on a failure, only the progress bar is hidden.
                if (response.body() == null) {
                    return;
                }
                // The reply uses the same "original" wrapper as the list requests, and its
                // "comments" array is the full comment list after the change.
                JsonObject jsonObject = response.body().get("original").getAsJsonObject();
                boolean status = jsonObject.get("status").getAsBoolean();

                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .create();

                String json = gson.toJson(jsonObject);

                Log.e("admin", json);

                if (response.code() == 200 && status) {

                    // Clearing first empties the list object the old adapter still holds, before
                    // the parsed list replaces the field and a new adapter is set over it.
                    tempList.clear();

                    Type type = new TypeToken<ArrayList<Temp>>() {
                    }.getType();
                    // An empty "comments" array still produces an adapter, so the list is shown
                    // empty.
                    tempList = new Gson().fromJson(jsonObject.get("comments").getAsJsonArray(),
                            type);

                    // This listener matches the one in getEventComments, so every toggle made
                    // after a reload sends another request and reloads again.
                    adapter = new OpinionAdapter(context, approve_comment,tempList, new OpinionAdapter.MyAdapterListener() {
                        @Override
                        public void deleteOpinion(View v, int position) {
                            AppConstant.isOnline(context);
                        }

                        @Override
                        public void approvedDeny(View v, int position) {

                            Temp temp = tempList.get(position-1);

                            JsonObject jsonObject = new JsonObject();

                            if(temp.getApproved_by() > 0){
                                jsonObject.addProperty("approved",0);
                            }else{
                                jsonObject.addProperty("approved",1);
                            }
                            approvedOrDenyAPI(pref.getString("ACCESS_TOKEN",""),jsonObject,temp.getId());

                        }

                    });
                    mRecyclerView.setAdapter(adapter);

                } else if (response.code() == 200 && !status) {

                    // A failed toggle reports the server's "message" field, whereas the list
                    // requests read "errors".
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
     * commentId is the comment id sent to the server, and listPos is the index removed from tempList
     * once the delete succeeds. The dialog stays open until a response arrives or No is pressed.
     */
    private void deleteOpinionDialog(String title, String message, final int commentId,final int listPos){

        // Inflated with no parent because the dialog supplies its own window; the layout must
        // contain alertTitle, alertDesc, btnOk and btnNO.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.alert,null);

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(dialogView);

        TextView alertTitle = dialogView.findViewById(R.id.alertTitle);
        TextView alertDesc = dialogView.findViewById(R.id.alertDesc);

        alertTitle.setText(title);
        alertDesc.setText(message);

        View btnOk = dialogView.findViewById(R.id.btnOk);
        View btnNo = dialogView.findViewById(R.id.btnNO);


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion uses the TOKEN value, the same token that loaded the approved comments
                // this dialog is opened from.
                deleteComment(pref.getString("TOKEN",""),commentId,listPos,dialog);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling closes the dialog without any request and leaves the list unchanged.
                dialog.dismiss();
            }
        });

        dialog.show();

    }



    /**
     * commentId is the server comment id, and listPos is the index in tempList. Both must refer to the
     * same comment, or the wrong row disappears locally.
     */
    private void deleteComment(String token,int commentId,final int listPos, final AlertDialog dialog){

            // The progress bar stays visible until the request ends either way.
            pb.setVisibility(View.VISIBLE);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(AppConstant.BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).build();

            ApiService service = retrofit.create(ApiService.class);

            Call<JsonObject> v = service.deleteComment(token,commentId);
            v.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    pb.setVisibility(View.GONE);

                    // A body is present only for a successful status; error codes leave data null.
                    JsonObject data = response.body();

                    if (data != null && response.code() == 200) {

                        // The local row is removed only after a 200 response with a body. Nothing
                        // is refetched, so the list shows local state. The row sits one below its
                        // tempList index, under the header.
                        tempList.remove(listPos);
                        adapter.notifyItemRemoved(listPos + 1);

                        dialog.dismiss();

                    }else {
                        // Any other response closes the dialog without touching tempList.
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    pb.setVisibility(View.GONE);
                }
            });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored as early as possible so the context is available before onActivityCreated runs
        // initUi.
        this.context = context;
    }

}
