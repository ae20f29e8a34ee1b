/*
 * A form for sending a question about an animal, or editing an existing one. The user picks an
 * animal from a spinner filled by a server request, types a title and description, and may attach
 * an audio clip recorded while a button is held, a photo from the camera or gallery, and a
 * captured video. Capture code leaves its results in the fields strImagePath, audio_path and
 * video_path, and the spinner writes animal_id; verifyData reads all four when building the
 * multipart request. When the arguments ask for EDIT, the stored question is fetched a second
 * after setup to prefill the form. On a successful send the fragment pops itself off the back
 * stack.
 */
package com.teltero.teltero.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.MainActivity;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.AnimalAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.RoundedTransformation;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.utils.AppConstant;
import com.teltero.teltero.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Question extends BaseFragment {
    /**
     * Writes to the "MyPref" preferences; used here only to cache the animal list JSON under
     * ANIMAL_RESPONSE.
     */
    private SharedPreferences.Editor editor;
    /**
     * Supplies TOKEN and ACCESS_TOKEN, whose combination decides whether verifyData sends anything
     * at all.
     */
    private SharedPreferences pref;
    private Spinner spAnimal;
    private RelativeLayout root_question, btnTakePhoto;
    private TextView btnAudio, tvImage, btnVideo, btnSendQuestion;
    private ImageView btnImage;
    private TextInputEditText autoProblemName, etDetailsNote;
    /**
     * Assigned in onAttach and again in onActivityCreated; every network callback and dialog uses
     * it.
     */
    private Context context;
    private Snackbar snackbar;
    /**
     * Click sound, played when recording starts and again when the recording is added to the media
     * library.
     */
    private MediaPlayer mediaPlayer;
    /**
     * width is the screen width in pixels and is used as both sides of the square a photo is
     * scaled to. animal_id is 0 while the spinner's placeholder is selected, and verifyData
     * refuses to send while it is not positive.
     */
    private int width, animal_id;
    LottieAnimationView visualizer;
    private Typeface nirMalaBold, nirMalaRegular;
    private ProgressBar pb;
    /**
     * Backs the spinner, so a spinner position indexes this list directly; getAllVideoType
     * replaces the whole list, and index 0 then holds a placeholder with id 0.
     */
    private ArrayList<Tiny> animals = new ArrayList<>();
    private AnimalAdapter adapter;
    /**
     * Fragment arguments: QUESTION_TYPE picks the NEW or EDIT mode, and ID names the question
     * being edited.
     */
    private Bundle bundle;
    private ImageView videoPlaceHolderShow;
    /**
     * Static, so it is shared by every instance; selectImage and createBaseDirctory both point it
     * at the DLS folder before a photo is saved into it.
     */
    private static File dir;
    /**
     * Temporary file for the clip being recorded; each new press creates a fresh one.
     */
    private File audioFile = null;
    /**
     * Request codes told apart in onActivityResult; video capture uses the literal 5 instead of a
     * field.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private String userChoosenTask = "";
    /**
     * Absolute path of the saved photo; empty means verifyData sends no image part.
     */
    private String strImagePath = "";
    /**
     * Exists only between a press and its release; it is released and set to null when the press
     * ends.
     */
    private MediaRecorder recorder;
    /**
     * video_path starts as null and audio_path as empty; TextUtils.isEmpty treats both as "nothing
     * attached".
     */
    private String video_path, audio_path = "";
    /**
     * Gallery images with either side above this many pixels are decoded downsampled.
     */
    private int MAX_IMAGE_DIMENSION = 1024;

    /**
     * Adds nothing beyond the base behaviour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.question, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setup waits until here because initUi looks up views through getView() and needs the
        // activity's window and action bar.
        super.onActivityCreated(savedInstanceState);
        // context and bundle are assigned before initUi, which reads both.
        context = getActivity();
        bundle = getArguments();
        initUi();
    }

    private void initUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        // The display metrics give the screen width that later sets the size of scaled photos.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
        mediaPlayer = MediaPlayer.create(context, R.raw.mouse_click);
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // Tints the back arrow black with SRC_ATOP so it stays visible on the colorBg toolbar
        // background.
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        TextView tvTitleApp = getView().findViewById(R.id.tvTitleApp);
        ImageView mMenu = getView().findViewById(R.id.homeBtn);
        tvTitleApp.setText(getResources().getString(R.string.send_problem));
        mMenu.setVisibility(View.GONE);

        // The bottom navigation stays hidden while the form is open; onDetach makes it visible
        // again.
        if (MainActivity.getInstance().mBottomNav != null) {
            MainActivity.getInstance().mBottomNav.setVisibility(View.GONE);
        }

        root_question = getView().findViewById(R.id.root_question);
        spAnimal = getView().findViewById(R.id.spAnimal);
        btnTakePhoto = getView().findViewById(R.id.btnTakePhoto);
        autoProblemName = getView().findViewById(R.id.autoProblemName);
        etDetailsNote = getView().findViewById(R.id.etDetailsNote);
        btnAudio = getView().findViewById(R.id.btnAudio);
        btnVideo = getView().findViewById(R.id.btnVideo);
        tvImage = getView().findViewById(R.id.tvImage);
        btnImage = getView().findViewById(R.id.btnImage);
        videoPlaceHolderShow = getView().findViewById(R.id.videoPlaceHolderShow);
        btnSendQuestion = getView().findViewById(R.id.btnSendQuestion);
        pb = getView().findViewById(R.id.pbQuestion);

        autoProblemName.setTypeface(nirMalaRegular);
        btnAudio.setTypeface(nirMalaRegular);
        btnSendQuestion.setTypeface(nirMalaBold);
        btnAudio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.audio_icon, 0);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow sets a transition and then pops this fragment off the back stack.
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The animation starts hidden and idle and shows only while a recording is running.
        visualizer = getView().findViewById(R.id.visualizer);
        visualizer.cancelAnimation();
        visualizer.setVisibility(View.INVISIBLE);
        // Recording lasts while the button is held: ACTION_DOWN starts it and ACTION_UP stops it,
        // as does ACTION_CANCEL when the gesture is taken away (e.g. the parent scrolls).
        // Returning true on ACTION_DOWN is what keeps the later events of the gesture coming to
        // this listener. Any other action only hides the animation.
        btnAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    visualizer.setVisibility(View.VISIBLE);
                    visualizer.playAnimation();
                    // Recordings go into a liveStock folder on external storage; mkdir returns
                    // false both when the folder already exists and when it cannot be made, so the
                    // two messages only tell those cases apart loosely.
                    String path = Environment.getExternalStorageDirectory().toString();
                    File file = new File(path + "/liveStock");
                    if (file.mkdir()) {
                        System.out.println("Directory created");
                    } else {
                        System.out.println("Directory is not created or exists");
                    }
                    try {
                        // createTempFile adds a random part between "sound" and ".mp3", so each
                        // press gets a new file and audio_path then points at the newest clip.
                        audioFile = File.createTempFile("sound", ".mp3", file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Without a file there is nothing to record into, so the press ends here.
                        visualizer.setVisibility(View.INVISIBLE);
                        visualizer.cancelAnimation();
                        return false;
                    }
                    mediaPlayer.start();
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    // Output is a 3GP container with the AMR-NB encoder at a requested 16000 Hz
                    // sampling rate; all setters must run before prepare.
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setAudioSamplingRate(16000);
                    // getPath registers the still-empty file in MediaStore and resolves it back to
                    // a path, which becomes both the recorder output and the file verifyData
                    // uploads.
                    audio_path = getPath(audioFile);
                    recorder.setOutputFile(audio_path);
                    try {
                        // prepare has to come before start; the 100 ms sleep pauses the UI thread
                        // between the two.
                        recorder.prepare();
                        Thread.sleep(100);
                        //Starting the recorder
                        recorder.start();
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // On release, the 100 ms pause runs first, then the clip is registered and the
                    // icon changes, and then the recorder is stopped. If stop throws, the catch
                    // only hides the animation; finally always releases the recorder and sets it
                    // to null, so the next press builds a new one.
                    try {
                        Thread.sleep(100);
                        addRecordingToMediaLibrary();
                        recorder.stop();
                        visualizer.cancelAnimation();
                        visualizer.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        visualizer.setVisibility(View.INVISIBLE);
                        visualizer.cancelAnimation();
                        e.printStackTrace();
                    } finally {
                        recorder.release();
                        visualizer.setVisibility(View.INVISIBLE);
                        visualizer.cancelAnimation();
                        recorder = null;
                    }
                    return true;
                } else {
                    visualizer.setVisibility(View.INVISIBLE);
                    visualizer.cancelAnimation();
                    return false;
                }
            }

        });

        // The video intent is started only when some app can handle it; its result comes back in
        // onActivityResult under code 5.
        videoPlaceHolderShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                if (videoIntent.resolveActivity(context.getPackageManager()) != null) {
                    startActivityForResult(videoIntent, 5);
                }
            }
        });
        btnSendQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyData();
            }
        });
        // Empties the list for now; getAllVideoType later swaps in a new list.
        animals.clear();
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        // Offline, the screen only shows a dialog: the spinner stays empty, so animal_id stays 0
        // and nothing can be sent.
        if (AppConstant.isOnline(context)) {
            getAllVideoType();
            Log.e("MyTag", "" + bundle.getInt("ID"));
            // equalsIgnoreCase also accepts "edit"; a missing key gives "", which matches neither
            // mode.
            if (bundle.getString("QUESTION_TYPE", "").equalsIgnoreCase("EDIT")) {
                btnSendQuestion.setText(getResources().getString(R.string.send_update));
                // The animal list and the question are fetched as separate requests. The 1 s delay
                // only makes it likely that animals already holds the server list when
                // getSingleQuestion looks up the saved animal; nothing actually enforces that
                // order.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSingleQuestion(pref.getString("TOKEN", ""), bundle.getInt("ID"));
                    }
                }, 1000);
            }
        } else {
            AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
        }
    }

    /**
     * Clears old error marks first, so a field that is now filled loses its stale message.
     */
    private void verifyData() {
        autoProblemName.setError(null);
        etDetailsNote.setError(null);
        String title = autoProblemName.getText().toString().trim();
        String description = etDetailsNote.getText().toString().trim();
        MultipartBody.Part video = null;
        MultipartBody.Part image = null;
        MultipartBody.Part audio = null;
        // Each attachment becomes a multipart part only when its path is non-empty. The part names
        // image, audio and video are the field names the server receives, and each file keeps its
        // own file name.
        if (!TextUtils.isEmpty(strImagePath)) {
            File file = new File(strImagePath);
            image =
                    MultipartBody.Part.createFormData("image", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }

        if (!TextUtils.isEmpty(audio_path)) {
            File file = new File(audio_path);
            audio =
                    MultipartBody.Part.createFormData("audio", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }
        if (!TextUtils.isEmpty(video_path)) {
            File file = new File(video_path);
            video =
                    MultipartBody.Part.createFormData("video", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }
        // Checks run in order: animal, then title, then description. The first failure shows its
        // message and stops, so only one problem is reported per tap.
        if (animal_id <= 0) {
            AppConstant.openDialog(context, getResources().getString(R.string.type), getResources().getString(R.string.select_animal));
        }
        else if (TextUtils.isEmpty(title)) {
            autoProblemName.setError(getResources().getString(R.string.problem_title));
            autoProblemName.requestFocus();
        }
        else if (TextUtils.isEmpty(description)) {
            etDetailsNote.setError(getResources().getString(R.string.description_title));
            etDetailsNote.requestFocus();
        } else {
            // Text fields go as text/plain parts in a map keyed by field name, beside the file
            // parts.
            RequestBody mTitle = toRequestBody(title);
            RequestBody mDescription = toRequestBody(description);
            RequestBody mAnimal_id = toRequestBody("" + animal_id);
            HashMap<String, RequestBody> requestMap = new HashMap<>();
            requestMap.put("title", mTitle);
            requestMap.put("description", mDescription);
            requestMap.put("animal_id", mAnimal_id);

            if (AppConstant.isOnline(context)) {
                if (bundle.getString("QUESTION_TYPE", "").equalsIgnoreCase("NEW")) {
                    // Sending needs TOKEN set and ACCESS_TOKEN empty. ACCESS_TOKEN without TOKEN
                    // gets the "not authorize" toast, and having both or neither gets the login
                    // toast. For example, TOKEN "abc" with no ACCESS_TOKEN calls submitQuestion,
                    // while both set calls nothing.
                    if (!TextUtils.isEmpty(pref.getString("TOKEN", "")) && TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
                        submitQuestion(pref.getString("TOKEN", ""), image, audio, video, requestMap);
                    } else if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", "")) && TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                        Toast.makeText(context, "You are not authorize submit question!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Need login or signUp", Toast.LENGTH_SHORT).show();
                    }
                } else if (bundle.getString("QUESTION_TYPE", "").equalsIgnoreCase("EDIT")) {
                    // In EDIT mode the map also carries a _method field with the value PUT, next
                    // to the other text parts.
                    requestMap.put("_method", toRequestBody("PUT"));
                    if (!TextUtils.isEmpty(pref.getString("TOKEN", "")) && TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
                        editQuestion(pref.getString("TOKEN", ""), bundle.getInt("ID"), image, audio, video, requestMap);
                    } else if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", "")) && TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                        Toast.makeText(context, "You are not authorize edit this question!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Need login or signUp", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
            }
        }
    }


    /**
     * Wraps a string as a text/plain request body for the multipart map.
     */
    private RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Builds a new Retrofit client on every call; the scalars converter is added before Gson, and
     * Retrofit tries converters in the order they were added. The progress bar stays visible until
     * one of the two callbacks runs.
     */
    private void submitQuestion(String token, MultipartBody.Part image, MultipartBody.Part audio, MultipartBody.Part video, HashMap<String, RequestBody> request) {
        pb.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService api = retrofit.create(ApiService.class);

        Call<JsonObject> call = null;

        call = api.submitQuestion(token, image, audio, video, request);

        // enqueue runs the request in the background, and Retrofit on Android delivers both
        // callbacks on the main thread, where views can be touched.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The user may have left the screen while the question was on its way.
                if (!isAdded()) {
                    return;
                }
                pb.setVisibility(View.GONE);
                // body() is null for a non-2xx reply, and a reply without an "original" object or
                // with a code other than 200 leaves the screen as it is, with only the progress
                // bar hidden.
                JsonObject resp = response.body();
                Log.e("response", new Gson().toJson(resp));
                if (resp != null && resp.has("original") && response.code() == 200) {
                    JsonObject mResp = resp.get("original").getAsJsonObject();
                    // On success the server's message is shown and the form closes by popping the
                    // back stack.
                    if (mResp.get("success").getAsBoolean()) {
                        Toast.makeText(context, mResp.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        (getActivity()).getSupportFragmentManager().popBackStack();
                    } else {
                        // When "errors" is an object of arrays, only the first message of the
                        // first field found is shown, checked in the order title, description,
                        // animal_id, image, audio, video. For example,
                        // {"description":["required"],"image":["too large"]} shows "required".
                        if (mResp.get("errors").isJsonObject()) {
                            JsonObject err = mResp.getAsJsonObject("errors");
                            if (err.has("title") && err.getAsJsonArray("title").size() > 0) {
                                Toast.makeText(context, err.getAsJsonArray("title").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (err.has("description") && err.getAsJsonArray("description").size() > 0) {
                                Toast.makeText(context, err.getAsJsonArray("description").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (err.has("animal_id") && err.getAsJsonArray("animal_id").size() > 0) {
                                Toast.makeText(context, err.getAsJsonArray("animal_id").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (err.has("image") && err.getAsJsonArray("image").size() > 0) {
                                Toast.makeText(context, err.getAsJsonArray("image").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (err.has("audio") && err.getAsJsonArray("audio").size() > 0) {
                                Toast.makeText(context, err.getAsJsonArray("audio").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (err.has("video") && err.getAsJsonArray("video").size() > 0) {
                                Toast.makeText(context, err.getAsJsonArray("video").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else if (!mResp.get("errors").isJsonNull() && !TextUtils.isEmpty(mResp.get("errors").getAsString())) {
                            Toast.makeText(context, mResp.get("errors").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Works like submitQuestion but sends the question id with the request and sets a transition
     * before leaving. Only errors given as an object are shown; a string error gives no message.
     */
    private void editQuestion(String token, int id, MultipartBody.Part image, MultipartBody.Part audio, MultipartBody.Part video, HashMap<String, RequestBody> request) {
        pb.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService api = retrofit.create(ApiService.class);

        Call<JsonObject> call = null;

        call = api.editQuestion(token, id, image, audio, video, request);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The user may have left the screen while the question was on its way.
                if (!isAdded()) {
                    return;
                }
                pb.setVisibility(View.GONE);
                JsonObject resp = response.body();
                Log.e("response", new Gson().toJson(resp));
                if (resp != null && resp.has("original") && response.code() == 200) {
                    JsonObject mResp = resp.get("original").getAsJsonObject();
                    if (mResp.get("success").getAsBoolean()) {
                        Toast.makeText(context, mResp.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                        (getActivity()).getSupportFragmentManager().popBackStack();
                    } else if (mResp.get("errors").isJsonObject()) {
                        JsonObject err = mResp.getAsJsonObject("errors");
                        if (err.has("title") && err.getAsJsonArray("title").size() > 0) {
                            Toast.makeText(context, err.getAsJsonArray("title").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                        } else if (err.has("description") && err.getAsJsonArray("description").size() > 0) {
                            Toast.makeText(context, err.getAsJsonArray("description").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                        } else if (err.has("animal_id") && err.getAsJsonArray("animal_id").size() > 0) {
                            Toast.makeText(context, err.getAsJsonArray("animal_id").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                        } else if (err.has("image") && err.getAsJsonArray("image").size() > 0) {
                            Toast.makeText(context, err.getAsJsonArray("image").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                        } else if (err.has("audio") && err.getAsJsonArray("audio").size() > 0) {
                            Toast.makeText(context, err.getAsJsonArray("audio").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                        } else if (err.has("video") && err.getAsJsonArray("video").size() > 0) {
                            Toast.makeText(context, err.getAsJsonArray("video").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds a MediaStore audio row for the current clip, with a title built from its file name, the
     * time in seconds, the MIME type and the file path. It then sends a scan broadcast for the new
     * row's URI and swaps the audio icon to the "added" drawable, which is the visual sign that a
     * clip is attached. The 6 passed to ContentValues is only an initial capacity.
     */
    protected void addRecordingToMediaLibrary() {
        ContentValues values = new ContentValues(6);
        long current = System.currentTimeMillis();

        values.put(MediaStore.Audio.Media.TITLE, "audio" + audioFile.getName());
        // Dividing the millisecond clock by 1000 gives seconds, which is the unit MediaStore keeps
        // for DATE_ADDED.
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg3");
        values.put(MediaStore.Audio.Media.DATA, audioFile.getAbsolutePath());
        ContentResolver contentResolver = context.getContentResolver();

        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri newUri = contentResolver.insert(base, values);

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
        btnAudio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.audio_add, 0);
        mediaPlayer.start();
    }

    /**
     * Inserts the same kind of MediaStore row as addRecordingToMediaLibrary and turns the returned
     * content URI back into a file path through AppConstant.getPath. A URISyntaxException leaves
     * "", which verifyData reads as no audio.
     */
    private String getPath(File audioFile) {
        String filePath = "";
        ContentValues values = new ContentValues(4);
        long current = System.currentTimeMillis();

        values.put(MediaStore.Audio.Media.TITLE, "audio" + audioFile.getName());
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg3");
        values.put(MediaStore.Audio.Media.DATA, audioFile.getAbsolutePath());
        ContentResolver contentResolver = context.getContentResolver();

        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri newUri = contentResolver.insert(base, values);

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
        try {
            filePath = AppConstant.getPath(context, newUri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so any earlier attachment stays in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                Uri uri = data.getData();
                try {
                    // The returned URI is turned into a path that verifyData uploads, and Glide
                    // loads that video file as a bitmap, so the placeholder shows a frame as its
                    // thumbnail.
                    video_path = AppConstant.getPath(context, uri);
                    Glide.with(context).asBitmap().load(Uri.fromFile(new File(video_path)))
                            .into(videoPlaceHolderShow);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
            else if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
        }
    }

    /**
     * Fetches the list that fills the animal spinner; the reply's animals array is also cached in
     * preferences as JSON under ANIMAL_RESPONSE.
     */
    private void getAllVideoType() {
        pb.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService api = retrofit.create(ApiService.class);
        Call<JsonObject> call = api.getAllVideoType();

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                JsonObject resp = response.body();
                Log.e("response", new Gson().toJson(resp));
                // The reply must have code 200 and non-null animals and categories; only animals
                // is used after that.
                if (response.code() == 200 && !resp.get("animals").isJsonNull() && !resp.get("categories").isJsonNull()) {
                    final Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_MONTH, 10);
                    editor.putString("ANIMAL_RESPONSE", new Gson().toJson(resp.get("animals").getAsJsonArray()));
                    editor.apply();
                    Type listType = new TypeToken<ArrayList<Tiny>>() {
                    }.getType();
                    // The server order is reversed and then a placeholder with id 0 is put at
                    // index 0. For example, [A(3), B(7)] becomes [placeholder(0), B(7), A(3)], so
                    // choosing position 1 sets animal_id to 7.
                    animals = new Gson().fromJson(resp.get("animals").getAsJsonArray(), listType);
                    Collections.reverse(animals);
                    animals.add(0, new Tiny(0, context.getResources().getString(R.string.type_animal), context.getResources().getString(R.string.type_animal)));
                    adapter = new AnimalAdapter(context, animals);
                    // The listener is attached in a posted runnable, which runs after setAdapter
                    // below, so it is present once the adapter is set.
                    spAnimal.post(new Runnable() {
                        @Override
                        public void run() {
                            spAnimal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Position 0, or a list that holds only the placeholder, gives
                                    // 0, which verifyData rejects as "no animal chosen".
                                    if (position > 0 && animals.size() > 1) {
                                        animal_id = animals.get(position).getId();
                                    } else {
                                        animal_id = 0;
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    });
                    spAnimal.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Prefills the form from the stored question. It puts the same selection listener in place,
     * then selects the stored animal by name, and sets the title, description and any media
     * thumbnails.
     */
    private void getSingleQuestion(String token, int questionId) {
        pb.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService api = retrofit.create(ApiService.class);
        Call<JsonObject> call = api.getSingleQuestion(token, questionId);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                JsonObject resp = response.body();
                if (response.code() == 200 && resp.has("original")) {
                    JsonObject obj = resp.get("original").getAsJsonObject();
                    spAnimal.post(new Runnable() {
                        @Override
                        public void run() {
                            spAnimal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (position > 0 && animals.size() > 1) {
                                        animal_id = animals.get(position).getId();
                                    } else {
                                        animal_id = 0;
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // Runs inside the posted runnable, after the spinner's pending work;
                            // indexOfAnimal gives -1 when no name matches.
                            spAnimal.setSelection(indexOfAnimal(animals, obj.get("animal").getAsJsonObject().get("name").getAsString()));
                        }
                    });
                    // Existing media are only shown in the views. strImagePath, audio_path and
                    // video_path are left as they are, so verifyData attaches only media captured
                    // again on this screen.
                    autoProblemName.setText(obj.get("title").getAsString());
                    if (!obj.get("audio").isJsonNull() && !TextUtils.isEmpty(obj.get("audio").getAsString())) {
                        btnAudio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.audio_add, 0);
                    }
                    if (!obj.get("video").isJsonNull() && !TextUtils.isEmpty(obj.get("video").getAsString())) {
                        RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.thumbnail).error(R.drawable.thumbnail);
                        // Stored media paths are relative and get AppConstant.URL in front; Glide
                        // draws a frame of the video, with the thumbnail drawable as placeholder
                        // and as error image.
                        Glide.with(context).asBitmap().load(AppConstant.URL + obj.get("video").getAsString()).apply(requestOptions).into(videoPlaceHolderShow);
                    }
                    if (!obj.get("image").isJsonNull() && !TextUtils.isEmpty(obj.get("image").getAsString())) {
                        Picasso.get().load(AppConstant.URL + obj.get("image").getAsString()).placeholder(R.drawable.image_icon).error(R.drawable.image_icon).transform(new RoundedTransformation(0, 0)).into(btnImage);
                    }
                    etDetailsNote.setText(obj.get("description").getAsString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the index of the first animal whose name contains the given name (case-sensitive, as
     * a substring), or -1. For example, with names ["Select", "Cow calf", "Cow"], "Cow" gives 1,
     * not 2.
     */
    private int indexOfAnimal(ArrayList<Tiny> animals, String name) {
        int pos = -1;
        for (Tiny animal : animals) {
            if (animal.getName().contains(name)) {
                pos = animals.indexOf(animal);
                break;
            }
        }
        return pos;
    }


    /**
     * Makes sure the DLS folder exists, then offers camera, gallery or cancel. Choices are matched
     * by their label text, so the labels in items and in the equals checks must stay the same.
     */
    private void selectImage() {
        String destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DLS";
        dir = new File(destPath);
        if (!dir.exists())
            dir.mkdirs();
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The permission check runs on every tap; when it gives false, nothing is started
                // from here.
                boolean result = Utils.checkPermission(context);
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    if (result) cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    if (result) galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * With no EXTRA_OUTPUT, the camera returns only a small thumbnail bitmap in the "data" extra,
     * which onCaptureImageResult reads.
     */
    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * A chooser for any app that can return an image; the picked URI comes back under SELECT_FILE.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * The thumbnail is stretched to a width×width square, saved as <millis>.png and shown on the
     * button. Any failure, such as missing extras, is only logged, and strImagePath keeps its old
     * value.
     */
    private void onCaptureImageResult(Intent data) {
        try {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            long currentTimeMillis = System.currentTimeMillis();
            bitmap = getResizedBitmap(bitmap, width, width);

            strImagePath = saveBitmapIntoSdcard(bitmap, currentTimeMillis + ".png");
            btnImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter order is (height, width), and the two scale factors are set on their own, so
     * aspect ratio is not kept. For example, a 160×120 bitmap with both sides 1080 scales by 6.75
     * and 9 to 1080×1080.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float hPercent = newHeight / (float) height;
        float vPercent = newWidth / (float) width;
        Matrix matrix = new Matrix();
        matrix.postScale(vPercent, hPercent);

        bm = Bitmap.createBitmap(bm, 0, 0, width,
                height, matrix, false);
        return bm;
    }

    /**
     * Writes the bitmap as PNG into dir under the given name, replacing any file with that name.
     * PNG is lossless, so the quality of 100 is ignored. Any exception is logged and null comes
     * back, which verifyData treats as no image.
     */
    private String saveBitmapIntoSdcard(Bitmap bitmap, String filename) throws IOException {
        createBaseDirctory();
        FileOutputStream out = null;
        File sd = null;
        try {
            Date d = new Date();
            sd = new File(dir, "/" + filename);
            if (sd.exists()) {
                sd.delete();
            }
            out = new FileOutputStream(sd);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return sd.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Points dir at DLS on external storage; mkdir makes one level only and returns false when the
     * folder is already there.
     */
    public void createBaseDirctory() {
        String path = Environment.getExternalStorageDirectory().toString();
        dir = new File(path + "/DLS");
        if (dir.mkdir()) {
            System.out.println("Directory created");
        } else {
            System.out.println("Directory is not created or exists");
        }
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        try {
            Uri uri = data.getData();
            long currentTimeMillis = System.currentTimeMillis();
            Bitmap bitmap = getCorrectlyOrientedImage(uri);
            bitmap = getResizedBitmap(bitmap, width, width);
            strImagePath = saveBitmapIntoSdcard(bitmap, currentTimeMillis + ".png");
            btnImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes in two passes over the same URI. The first reads only the size; that size is swapped
     * for a 90° or 270° orientation, and the second pass decodes, downsampled when either side is
     * over MAX_IMAGE_DIMENSION. The result is rotated upright last.
     */
    public Bitmap getCorrectlyOrientedImage(Uri photoUri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();

        int rotatedWidth, rotatedHeight;
        int orientation = getOrientation(photoUri);

        if (orientation == 90 || orientation == 270) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = context.getContentResolver().openInputStream(photoUri);
        // The sample size is the larger ratio truncated to an int, and the decoder rounds it down
        // to a power of two. For example, 4000×3000 at 90° counts as 3000×4000, giving ratios 2.93
        // and 3.91, so the sample size is 3, used as 2: the image decodes at 2000×1500.
        if (rotatedWidth > MAX_IMAGE_DIMENSION || rotatedHeight > MAX_IMAGE_DIMENSION) {
            float widthRatio = ((float) rotatedWidth) / ((float) MAX_IMAGE_DIMENSION);
            float heightRatio = ((float) rotatedHeight) / ((float) MAX_IMAGE_DIMENSION);
            float maxRatio = Math.max(widthRatio, heightRatio);

            // Decode a downsampled bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();

        // Rotates by the stored degree value with filtering on; -1 from getOrientation and 0 both
        // skip this step.
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
                    srcBitmap.getWidth(), srcBitmap.getHeight(),
                    matrix, true);
        }

        return srcBitmap;
    }

    /**
     * Reads the image's ORIENTATION column in degrees; a query that does not return exactly one
     * row gives -1, so no rotation is applied.
     */
    public int getOrientation(Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.context = mContext;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity.getInstance().mBottomNav.setVisibility(View.VISIBLE);
    }
}
