/*
 * Collects a comment in a dialog and posts it either to a success story, with a star rating, or to
 * a video, choosing by the "SUCCESS_EVENT" argument. initUi wires the layout; the submit button
 * runs dataVerify, which validates the text, builds the JSON body, checks connectivity and hands
 * off to postComment or comment2Success. Both senders build their own Retrofit client and enqueue
 * the request. On success they toast the server's message and close the dialog; on a server-side
 * error they toast the first field error and leave the dialog open for another try. The dialog
 * must be given an arguments bundle, and the auth token is read from "TOKEN" in the "MyPref"
 * preferences.
 */
package com.teltero.teltero.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.teltero.teltero.R;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.utils.AppConstant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class OpinionInput extends DialogFragment {
    private View rootView;
    private ProgressBar pb;
    private EditText etComment;
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Bundle bundle;
    private RatingBar ratingInput;
    private TextView commentSubmit, nOBtn;
    /**
     * Rating sent with story comments; the listener in initUi keeps changes made on the bar at 1
     * or above.
     */
    private float rating = 1;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here in onCreate, before the dialog is created, to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.opinion_input, container, false);
        context = getActivity();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        // Kept for dataVerify, which reads it without a null check, so the dialog must be created
        // with arguments.
        bundle = getArguments();
        initUi();
        return rootView;
    }

    // Initialization of UI
    private void initUi() {
        pb = rootView.findViewById(R.id.pbOpinionInput);
        etComment = rootView.findViewById(R.id.etComment);
        commentSubmit = rootView.findViewById(R.id.commentSubmit);
        nOBtn = rootView.findViewById(R.id.nOBtn);
        ratingInput = rootView.findViewById(R.id.ratingInput);

        // Seeds rating from the bar's initial value. The clamp below only reacts to changes, so
        // this value is sent if the user never touches the bar.
        rating = ratingInput.getRating();
        ratingInput.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Values below 1 are pushed back to 1. setRating fires this listener again with v
                // = 1, so after a drag to 0.5 the bar shows 1 and rating ends at 1.
                if (v < 1) {
                    ratingBar.setRating(1);
                } else {
                    rating = v;
                }
            }
        });
        commentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataVerify();
            }
        });
        nOBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without sending anything.
                getDialog().dismiss();
            }
        });
    }

    private void dataVerify() {
        etComment.setError(null);
        // Trims first, then turns every newline into a space, so "  good\n\ncalf  " becomes "good
        // calf" with both spaces kept.
        String comment = etComment.getText().toString().trim().replace("\n", " ");
        // A blank or whitespace-only entry stops here with an inline error and no request.
        if (TextUtils.isEmpty(comment)) {
            etComment.setError(getResources().getString(R.string.write_opinion));
            etComment.requestFocus();
        } else {
            // A missing key defaults to "", so anything other than "success" in any letter case
            // goes down the video branch.
            if (bundle.getString("SUCCESS_EVENT", "").equalsIgnoreCase("success")) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("comment", comment);
                // The rating goes out as text from String.valueOf(float), so 4.5 is sent as "4.5"
                // and 1 as "1.0".
                jsonObject.addProperty("ratings", String.valueOf(rating));
                // The story id comes from the same "VIDEO_ID" key as the video id below. getInt
                // gives 0 when the key is absent, and then the id field is left out of the body.
                if (bundle.getInt("VIDEO_ID")>0) {
                    jsonObject.addProperty("success_story_id", bundle.getInt("VIDEO_ID"));
                }
                // Connectivity is checked before any request; when offline, only an error dialog
                // is shown and this dialog stays open.
                if (AppConstant.isOnline(context)) {
                    // The token falls back to "" when none is stored, and is sent as the "token"
                    // header.
                    comment2Success(pref.getString("TOKEN", ""), jsonObject);
                } else {
                    AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
                }
            } else {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("comment", comment);
                if (bundle.getInt("VIDEO_ID")>0) {
                    jsonObject.addProperty("video_id", bundle.getInt("VIDEO_ID"));
                }
                if (AppConstant.isOnline(context)) {
                    postComment(pref.getString("TOKEN", ""), jsonObject);
                } else {
                    AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
                }
            }
        }
    }

    // Submit a Comment to a Video
    private void postComment(String token, JsonObject jsonObject) {
        // The spinner stays visible until onResponse or onFailure hides it.
        pb.setVisibility(View.VISIBLE);
        // Converters are tried in the order added. The scalars one handles only strings,
        // primitives and their boxes, so JsonObject bodies and replies fall through to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<JsonObject> call = apiService.postComment(token, jsonObject);
        // enqueue sends the request on a background thread, and on Android both callbacks arrive
        // on the main thread, so they may touch views directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Closed before the reply came: there is no dialog left to update or dismiss.
                if (!isAdded()) return;
                pb.setVisibility(View.GONE);
                // A non-2xx reply has no body; like a network failure, it leaves the dialog open.
                if (!response.isSuccessful() || response.body() == null) return;
                // The useful payload sits inside an "original" object of the reply; every field
                // read below comes from it.
                final JsonObject jsonRootObj = response.body().get("original").getAsJsonObject();
                Gson gson = new GsonBuilder().serializeNulls().create();
                Log.e("response", gson.toJson(jsonRootObj));
                // isSuccessful already admitted any 2xx code, but only 200 is processed here, so
                // another 2xx code just hides the spinner.
                if (response.code() == 200) {
                    if (!jsonRootObj.isJsonNull()) {
                        // The video endpoint reports its outcome in "success", whereas the story
                        // endpoint uses "status".
                        if (jsonRootObj.get("success").getAsBoolean()) {
                            Toast.makeText(context, jsonRootObj.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            getDialog().dismiss();
                        } else {
                            // errors maps field names to message arrays. Only the first message of
                            // the first field found is shown, checking comment before video_id,
                            // and the dialog stays open for editing.
                            JsonObject jsonObjCont = jsonRootObj.getAsJsonObject("errors");
                            if (jsonObjCont.has("comment") && jsonObjCont.getAsJsonArray("comment").size() > 0) {
                                Toast.makeText(context, jsonObjCont.getAsJsonArray("comment").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (jsonObjCont.has("video_id") && jsonObjCont.getAsJsonArray("video_id").size() > 0) {
                                Toast.makeText(context, jsonObjCont.getAsJsonArray("video_id").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network or parsing failure only hides the spinner; no message is shown and the
                // dialog remains open.
                pb.setVisibility(View.GONE);
            }
        });
    }

    // Submit a Comment to Success Story
    private void comment2Success(String token, JsonObject jsonObject) {
        pb.setVisibility(View.VISIBLE);
        // Same client setup and reply handling as postComment, apart from the endpoint and the key
        // holding the outcome.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<JsonObject> call = apiService.comment2Success(token, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Same guard as in postComment: a dialog closed meanwhile is left alone.
                if (!isAdded()) return;
                pb.setVisibility(View.GONE);
                if (!response.isSuccessful() || response.body() == null) return;
                final JsonObject jsonRootObj = response.body().get("original").getAsJsonObject();
                Gson gson = new GsonBuilder().serializeNulls().create();
                Log.e("response", gson.toJson(jsonRootObj));
                if (response.code() == 200) {
                    if (!jsonRootObj.isJsonNull()) {
                        // Story replies carry their outcome under "status" rather than "success".
                        if (jsonRootObj.get("status").getAsBoolean()) {
                            Toast.makeText(context, jsonRootObj.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            getDialog().dismiss();
                        } else {
                            // Same error lookup as in postComment, showing at most one message.
                            JsonObject jsonObjCont = jsonRootObj.getAsJsonObject("errors");
                            if (jsonObjCont.has("comment") && jsonObjCont.getAsJsonArray("comment").size() > 0) {
                                Toast.makeText(context, jsonObjCont.getAsJsonArray("comment").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            } else if (jsonObjCont.has("video_id") && jsonObjCont.getAsJsonArray("video_id").size() > 0) {
                                Toast.makeText(context, jsonObjCont.getAsJsonArray("video_id").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // As in postComment, a failure only ends the spinner.
                pb.setVisibility(View.GONE);
            }
        });
    }
}
