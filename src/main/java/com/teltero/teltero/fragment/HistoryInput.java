/*
 * Shows a form for entering or editing a success story, with a title, description, opinion, a
 * video file or YouTube link and a publish choice, and sends it to the server as a multipart
 * request. onActivityCreated captures the activity and the arguments, then initUi finds the views,
 * attaches listeners and, when the arguments mark an edit, fills the fields from the passed Faq. A
 * picked or recorded video comes back through onActivityResult, which stores its file path in
 * video_path. The submit button runs verifyData, which reads the fields and video_path and calls
 * submitAdmin, updateStory or submitFarmer depending on which token is stored in preferences. Each
 * of those three builds its own Retrofit client, shows pb while the call runs, and pops this
 * fragment off the back stack on success.
 */
package com.teltero.teltero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltero.teltero.R;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.model.Faq;
import com.teltero.teltero.utils.AppConstant;

import java.io.File;
import java.net.URISyntaxException;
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

/**
 * Fields are filled once in initUi. is_published and video_path are changed by listeners and by
 * onActivityResult, and verifyData reads their current values when the user submits.
 */
public class HistoryInput extends BaseFragment {

    /**
     * initUi needs a "STORY_TYPE" string in these arguments and, for an edit, a "STORY"
     * parcelable.
     */
    private Bundle bundle;
    /**
     * Read again on every submit: whether "ACCESS_TOKEN" or "TOKEN" holds a non-empty value
     * decides which endpoint is called and which fields are sent.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private ProgressBar pb;
    private Context context;
    private RelativeLayout historyInNoFound, adminProvide;
    private Typeface nirMalaBold, nirMalaRegular;
    private TextInputEditText successName, successDesc, successOpinion, youtubeLink;
    private TextView not_found, videoLink, orVideo, orYoutube, publicTitle, btnSubmit;
    private ImageView recordVideo;
    /**
     * is_published holds "1" or "0" as a string because it is sent as a text/plain part, and it
     * defaults to "1". video_path stays null until a video is chosen or recorded, and a file part
     * is attached only when it is non-empty.
     */
    private String is_published = "1", video_path;
    private RadioGroup rgPublished;
    private RadioButton rbYes, rbNo;
    // Only set when an existing story is being edited
    private Faq faq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout inflated here is what initUi later reaches through getView(), so initUi can
        // only run after this method has returned a view.
        return inflater.inflate(R.layout.history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both must be set before initUi, which reads the preferences through context and the
        // story type from bundle.
        context = getActivity();
        bundle = getArguments();
        initUi();
    }

    private void initUi() {
        (((AppCompatActivity) getActivity())).getSupportActionBar().hide();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE); // 0 - for private mode
        editor = pref.edit();
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");

        Toolbar toolbar = getView().findViewById(R.id.tBar);
        // Tints the navigation icon black. This expects the layout to give tBar a navigation icon,
        // because getNavigationIcon() returns null otherwise and the call would throw.
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(context.getResources().getString(R.string.successful_events));

        pb = getView().findViewById(R.id.pbHistoryIn);
        historyInNoFound = getView().findViewById(R.id.historyInNoFound);
        not_found = getView().findViewById(R.id.not_found);
        successName = getView().findViewById(R.id.successName);
        recordVideo = getView().findViewById(R.id.recordVideo);
        videoLink = getView().findViewById(R.id.videoLink);
        youtubeLink = getView().findViewById(R.id.youtubeLink);
        orVideo = getView().findViewById(R.id.orVideo);
        orYoutube = getView().findViewById(R.id.orYoutube);
        successDesc = getView().findViewById(R.id.successDesc);
        successOpinion = getView().findViewById(R.id.successOpinion);
        publicTitle = getView().findViewById(R.id.publicTitle);
        adminProvide = getView().findViewById(R.id.adminProvide);
        btnSubmit = getView().findViewById(R.id.btnSubmit);
        rgPublished = getView().findViewById(R.id.rgPublished);
        rbYes = rgPublished.findViewById(R.id.rbYes);
        rbNo = rgPublished.findViewById(R.id.rbNo);

        not_found.setTypeface(nirMalaRegular);
        successName.setTypeface(nirMalaRegular);
        videoLink.setTypeface(nirMalaRegular);
        youtubeLink.setTypeface(nirMalaRegular);
        orVideo.setTypeface(nirMalaRegular);
        orYoutube.setTypeface(nirMalaRegular);
        successDesc.setTypeface(nirMalaRegular);
        successOpinion.setTypeface(nirMalaRegular);
        publicTitle.setTypeface(nirMalaBold);
        rbYes.setTypeface(nirMalaRegular);
        rbNo.setTypeface(nirMalaRegular);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation plays the exit/enter animations and pops this fragment, which
                // discards any unsent input.
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        recordVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                // The resolveActivity check means that, with no camera app able to capture video,
                // the tap does nothing instead of throwing ActivityNotFoundException. Request code
                // 5 matches the recording branch in onActivityResult.
                if (videoIntent.resolveActivity(context.getPackageManager()) != null) {
                    // Record video is here
                    startActivityForResult(videoIntent, 5);
                }
            }
        });

        videoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent();
                pickIntent.setType("video/*");
                pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(Intent.createChooser(pickIntent, "Complete action using"), 4);
            }
        });

        // The publish choice is shown only when an ACCESS_TOKEN is stored. verifyData uses that
        // same token to send is_published, so only users on that path see the radio buttons.
        if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
            adminProvide.setVisibility(View.VISIBLE);
        } else {
            adminProvide.setVisibility(View.GONE);
        }

        // The listener is attached in a posted runnable, so it is only in place after the rest of
        // initUi has run, including the rgPublished.check calls in the edit prefill below. Those
        // checks therefore do not reach the listener, which is why the prefill sets is_published
        // directly.
        rgPublished.post(new Runnable() {
            @Override
            public void run() {
                rgPublished.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton rb = group.findViewById(checkedId);
                        // onCheckedChanged also fires for the button being unchecked, and the
                        // isChecked test makes only the newly checked button update is_published.
                        if (rb.isChecked()) {
                            rb.setSaveEnabled(true);

                            // Only the two known ids change is_published. Any other id leaves the
                            // previous value in place.
                            switch (checkedId) {
                                case R.id.rbYes:
                                    is_published = "1";
                                    break;
                                case R.id.rbNo:
                                    is_published = "0";
                                    break;
                            }
                        }
                    }
                });
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyData(); // calling data verification
            }
        });

        // Any STORY_TYPE other than "EDITE" (compared ignoring case) shows an empty form for a new
        // story. The key must be present, because equalsIgnoreCase is called on the value that
        // getString returns.
        if (bundle.getString("STORY_TYPE").equalsIgnoreCase("EDITE")) {
            // A non-null faq is what makes verifyData send an update instead of a new submission.
            faq = bundle.getParcelable("STORY");

            if (!TextUtils.isEmpty(faq.getTitle()))
                successName.setText(faq.getTitle());

            if (!TextUtils.isEmpty(faq.getVideo())) {
                // Splitting on "=" tells a YouTube-style link from an uploaded file. For example,
                // "watch?v=abc" splits into two pieces and is shown in youtubeLink, while a value
                // without "=" gives one piece and only changes the record icon.
                String[] video = faq.getVideo().split("=");

                if (video.length > 1) {
                    youtubeLink.setText(faq.getVideo());
                } else {
                    recordVideo.setImageResource(R.drawable.video_add);
                }
            }

            if (!TextUtils.isEmpty(faq.getDetails()))
                successDesc.setText(faq.getDetails());

            if (!TextUtils.isEmpty(faq.getRemarks()))
                successOpinion.setText(faq.getRemarks());

            // Any other is_published value keeps the default "1" and leaves both radio buttons
            // unchecked.
            if (faq.getIs_published() == 1) {
                is_published = "1";
                rgPublished.check(R.id.rbYes);
            } else if (faq.getIs_published() == 0) {
                is_published = "0";
                rgPublished.check(R.id.rbNo);
            }
        }

        final TextInputLayout successName_layout = getView().findViewById(R.id.successName_layout);
        successName_layout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Flags titles of 1 to 4 characters while typing. For example, "Rain" (4) shows
                // the error, "Rains" (5) clears it, and an empty field also clears it, leaving the
                // empty case to verifyData.
                if (charSequence.length() > 0 && charSequence.length() <= 4) {
                    successName_layout.setError("You must enter title of story ");
                    successName_layout.setErrorEnabled(true);
                } else {
                    successName_layout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void verifyData() {
        // Clears an error left from an earlier submit before validating again.
        successName.setError(null);

        RequestBody req_title, req_details, req_remarks, req_link;
        String title = successName.getText().toString().trim();
        String details = successDesc.getText().toString().trim();
        String remarks = successOpinion.getText().toString().trim();
        String link = youtubeLink.getText().toString().trim();
        // The video part is built before the title check, using form field "video" and the file's
        // own name. It stays null when no video was chosen, and the map-based calls receive it
        // that way.
        MultipartBody.Part reqVideo = null;
        if (!TextUtils.isEmpty(video_path)) {
            File file = new File(video_path);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            reqVideo = MultipartBody.Part.createFormData("video", file.getName(), requestFile);
        }

        // An empty title (after trimming) stops the submit and puts the error and focus on the
        // title field. Nothing is sent in that case.
        if (TextUtils.isEmpty(title)) {
            successName.setError(getResources().getString(R.string.success_name_hint));
            successName.requestFocus();
        } else {
            // Each text field becomes a text/plain part, and empty description, opinion or link
            // values are still sent as empty parts.
            req_title = toRequestBody(title);
            req_details = toRequestBody(details);
            req_remarks = toRequestBody(remarks);
            req_link = toRequestBody(link);
            HashMap<String, RequestBody> map = new HashMap<>();
            map.put("title", req_title);
            map.put("details", req_details);
            map.put("remarks", req_remarks);
            map.put("link", req_link);

            // When offline, a dialog is shown and no request is made.
            if (AppConstant.isOnline(context)) {
                // Admin path: ACCESS_TOKEN is set and TOKEN is empty. The farmer path below is the
                // reverse. If both tokens are set, or both are empty, neither branch matches and
                // the tap does nothing.
                if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", "")) && TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                    map.put("is_published", toRequestBody(is_published));
                    if (faq != null) {
                        // Adds the form field _method=PUT to the multipart data, and the story id
                        // is passed to updateStory separately.
                        map.put("_method", toRequestBody("PUT"));
                        Log.e("MyTag", "" + faq.getId());
                        // During an edit, the "link" part is replaced with the story's stored
                        // video value, so text typed into youtubeLink is not sent.
                        map.put("link", toRequestBody(faq.getVideo()));
                        updateStory(pref.getString("ACCESS_TOKEN", ""), faq.getId(), reqVideo, map);
                    } else {
                        submitAdmin(pref.getString("ACCESS_TOKEN", ""), reqVideo, map);
                    }
                } else if (TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", "")) && !TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                    // Farmer submissions always send is_published as "0", whatever the radio
                    // buttons show (they are hidden on this path anyway).
                    map.put("is_published", toRequestBody("0"));
                    submitFarmer(pref.getString("TOKEN", ""), reqVideo, map);
                }
            } else {
                AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
            }
        }
    }

    /**
     * Wraps a string as a text/plain multipart body for the form map.
     */
    private RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and cancelled recordings leave video_path unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Code 4 is a picked file: the icon changes and the link text turns green. Code 5 is a
            // recording: the icon shows video_add and the text colour returns to normal. In both
            // cases AppConstant.getPath turns the returned Uri into a file path. If that throws
            // URISyntaxException, the stack trace is printed and video_path keeps its previous
            // value, even though the icon has already changed.
            if (requestCode == 4) {
                Uri uri = data.getData();
                recordVideo.setImageDrawable(getResources().getDrawable(R.drawable.video_icon));
                videoLink.setTextColor(getResources().getColor(R.color.colorGreen));
                try {
                    video_path = AppConstant.getPath(context, uri);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 5) {
                Uri uri = data.getData();
                recordVideo.setImageDrawable(getResources().getDrawable(R.drawable.video_add));
                videoLink.setTextColor(getResources().getColor(R.color.colorText));

                try {
                    video_path = AppConstant.getPath(context, uri);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates a new Retrofit client for each call. Converters are tried in order: the scalars
     * converter handles only strings and primitives, so the JsonObject response is parsed by Gson.
     */
    private void submitAdmin(String auth, MultipartBody.Part reqVideo, HashMap<String, RequestBody> map) {
        pb.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<JsonObject> call = apiService.submitAdmin(auth, reqVideo, map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Responses that arrive after the fragment has been detached are dropped before
                // any view is touched.
                if (getActivity() == null) return;
                pb.setVisibility(View.GONE);
                JsonObject jObject = response.body();
                Log.e("response", new Gson().toJson(jObject));
                // Success needs a body containing "original", HTTP 200 and original.success set to
                // true. The server message is then shown and the fragment is popped. When success
                // is false, only the first non-empty error array among title, details, remarks and
                // is_published, in that order, is shown. Other status codes, or a body without
                // "original", only hide the progress bar.
                if (jObject != null && jObject.has("original")) {
                    if (response.code() == 200) {
                        JsonObject original = jObject.get("original").getAsJsonObject();
                        if (original.get("success").getAsBoolean()) {
                            Toast.makeText(context, original.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            JsonObject errors = original.getAsJsonObject("errors");
                            if (errors.has("title") && errors.getAsJsonArray("title").size() > 0) {
                                Toast.makeText(context, errors.getAsJsonArray("title").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (errors.has("details") && errors.getAsJsonArray("details").size() > 0) {
                                Toast.makeText(context, errors.getAsJsonArray("details").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (errors.has("remarks") && errors.getAsJsonArray("remarks").size() > 0) {
                                Toast.makeText(context, errors.getAsJsonArray("remarks").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (errors.has("is_published") && errors.getAsJsonArray("is_published").size() > 0) {
                                Toast.makeText(context, errors.getAsJsonArray("is_published").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network or conversion failure only hides the progress bar, and no message is
                // shown.
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the edited story for the given id. Response handling matches submitAdmin, except that
     * the success flag is read from "status" and a "link" error is checked last.
     */
    private void updateStory(String auth, int id, MultipartBody.Part reqVideo, HashMap<String, RequestBody> map) {
        pb.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<JsonObject> call = apiService.updateStory(auth, id, reqVideo, map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Same detach guard as in submitAdmin, so views are not touched once the fragment
                // is gone.
                if (getActivity() == null) return;
                pb.setVisibility(View.GONE);
                JsonObject jObject = response.body();
                Log.e("response", new Gson().toJson(jObject));
                if (jObject != null && jObject.has("original")) {
                    if (response.code() == 200) {
                        JsonObject original = jObject.get("original").getAsJsonObject();
                        if (original.get("status").getAsBoolean()) {
                            Toast.makeText(context, original.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            JsonObject errors = original.getAsJsonObject("errors");
                            if (errors.has("title") && errors.getAsJsonArray("title").size() > 0) {
                                Toast.makeText(context, errors.getAsJsonArray("title").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (errors.has("details") && errors.getAsJsonArray("details").size() > 0) {
                                Toast.makeText(context, errors.getAsJsonArray("details").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (errors.has("remarks") && errors.getAsJsonArray("remarks").size() > 0) {
                                Toast.makeText(context, errors.getAsJsonArray("remarks").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (errors.has("is_published") && errors.getAsJsonArray("is_published").size() > 0) {
                                Toast.makeText(context, errors.getAsJsonArray("is_published").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (errors.has("link") && errors.getAsJsonArray("link").size() > 0) {
                                Toast.makeText(context, errors.getAsJsonArray("link").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // As in submitAdmin, a failure only hides the progress bar.
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends a farmer's story with the TOKEN value. Its response handling differs from the other
     * two calls: a failed status on HTTP 200 shows the server's own message, and the error arrays
     * are read only for other status codes.
     */
    private void submitFarmer(String auth, MultipartBody.Part reqVideo, HashMap<String, RequestBody> map) {
        pb.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<JsonObject> call = apiService.submitFarmer(auth, reqVideo, map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (getActivity() == null) return;
                pb.setVisibility(View.GONE);
                JsonObject jObject = response.body();
                // A missing body, which Retrofit gives for unsuccessful codes or empty replies,
                // ends handling after the progress bar is hidden.
                if (jObject == null) {
                    return;
                }
                JsonObject original = jObject.get("original").getAsJsonObject();
                // On HTTP 200 the status flag decides between showing the message and popping the
                // fragment, or showing the message and keeping the form.
                if (original != null && response.code() == 200) {
                    if (original.get("status").getAsBoolean()) {
                        Toast.makeText(context, original.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        Toast.makeText(context, original.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For non-200 replies, only the first non-empty error array among title,
                    // details, remarks, is_published and image, in that order, is shown.
                    JsonObject errors = original.getAsJsonObject("errors");
                    if (errors.has("title") && errors.getAsJsonArray("title").size() > 0) {
                        Toast.makeText(context, errors.getAsJsonArray("title").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    } else if (errors.has("details") && errors.getAsJsonArray("details").size() > 0) {
                        Toast.makeText(context, errors.getAsJsonArray("details").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    } else if (errors.has("remarks") && errors.getAsJsonArray("remarks").size() > 0) {
                        Toast.makeText(context, errors.getAsJsonArray("remarks").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    } else if (errors.has("is_published") && errors.getAsJsonArray("is_published").size() > 0) {
                        Toast.makeText(context, errors.getAsJsonArray("is_published").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    } else if (errors.has("image") && errors.getAsJsonArray("image").size() > 0) {
                        Toast.makeText(context, errors.getAsJsonArray("image").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // As in the other calls, a failure only hides the progress bar.
                pb.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
