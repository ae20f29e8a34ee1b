/*
 * Shows one question passed in through the fragment arguments under "QWA_DETAILS" and lets the
 * user answer it or forward it. onAttach stores the context, and onActivityCreated reads the
 * arguments and calls initUi. initUi binds the views, fills them from the Faq, wires the media,
 * phone and toggle handlers, and starts getDiseaseList for the question's animal. Picking a
 * disease in the spinner sets diseaseId. The submit button runs dataVerify, which needs both an
 * answer and a positive diseaseId before answerSubmit posts it and pops the back stack on success.
 * The shared state is faq, diseaseList, diseaseId and the ACCESS_TOKEN stored in "MyPref".
 */
package com.teltero.teltero.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.SpDiseaseAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.RoundedTransformation;
import com.teltero.teltero.modal.FaqViewDialog;
import com.teltero.teltero.model.Faq;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.utils.AppConstant;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Only acts after onActivityCreated, because initUi needs both getView() and getActivity() to be
 * non-null.
 */
public class QwAnswerDetails extends BaseFragment {

    private TextView tvQuestion, tvPlayAudio, tvQAnswer, btnForward, not_found;
    private TextView tvQDesc, showView, hideView, showDesc, tvAniType;
    private TextView hideDesc, tvFarmerName, tvFarmerAddress, tvFarmerPhone;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private RelativeLayout videoQView, rlImgView, rlAnswer, rlDesc, audioPlayer, allQwANoFound;
    private Typeface nirMalaRegular, nirMalaBold;
    private TextInputEditText etQWithAnswer;
    private TextView btnQWithAns;
    private ProgressBar pb;
    /**
     * diseaseId stays 0 until the spinner listener stores a chosen row's id, and dataVerify
     * refuses to submit while it is 0 or less. mediaHeight is a third of the screen width and is
     * applied to llMedia.
     */
    private int diseaseId, mediaHeight;
    /**
     * Set in onAttach and set again in onActivityCreated, so it is available to every handler
     * created in initUi.
     */
    private Context context;
    /**
     * Filled from the "QWA_DETAILS" parcel; every handler registered inside the parcel branch
     * reads this same instance.
     */
    private Faq faq;
    private Bundle bundle;
    private ImageView thumpVideo, imageIv;
    /**
     * Replaced on each successful disease fetch, and holds a "Select disease" row at index 0 ahead
     * of the server rows.
     */
    private ArrayList<Tiny> diseaseList = new ArrayList<>();
    private LinearLayout llMedia;
    private Spinner spDisease;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.qwa_details, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        bundle = getArguments();
        // Runs last because initUi reads context and bundle, and getView() is ready by this
        // callback.
        initUi();
    }

    private void initUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // The same preferences file supplies ACCESS_TOKEN to both network calls, and "" is sent
        // when no token is stored.
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // Tints the toolbar's back arrow black with SRC_ATOP so it shows against the colorBg
        // background.
        toolbar.getNavigationIcon().setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().
                        getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(context.getResources().getString(R.string.question_details));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // For example, a 1080-pixel-wide display gives 1080 / 3 = 360 pixels, which later becomes
        // the media strip's height.
        mediaHeight = width / 3;
        pb = getView().findViewById(R.id.pbQwADetails);
        allQwANoFound = getView().findViewById(R.id.allQwANoFound);
        audioPlayer = getView().findViewById(R.id.audioPlayer);
        tvQuestion = getView().findViewById(R.id.tvQuestion);
        tvPlayAudio = getView().findViewById(R.id.tvPlayAudio);
        videoQView = getView().findViewById(R.id.videoQView);
        rlImgView = getView().findViewById(R.id.rlImgView);
        rlAnswer = getView().findViewById(R.id.rlAnswer);
        rlDesc = getView().findViewById(R.id.rlDesc);
        imageIv = getView().findViewById(R.id.imageIv);
        tvQAnswer = getView().findViewById(R.id.tvQAnswer);
        btnForward = getView().findViewById(R.id.btnForward);
        thumpVideo = getView().findViewById(R.id.thumpVideo);
        etQWithAnswer = getView().findViewById(R.id.etQWithAnswer);
        btnQWithAns = getView().findViewById(R.id.btnQWithAns);
        tvQDesc = getView().findViewById(R.id.tvQDesc);
        showView = getView().findViewById(R.id.showView);
        hideView = getView().findViewById(R.id.hideView);
        showDesc = getView().findViewById(R.id.showDesc);
        hideDesc = getView().findViewById(R.id.hideDesc);
        llMedia = getView().findViewById(R.id.llMedia);
        spDisease = getView().findViewById(R.id.spDisease);
        tvFarmerName = getView().findViewById(R.id.tvFarmerName);
        tvFarmerAddress = getView().findViewById(R.id.tvFarmerAddress);
        tvFarmerPhone = getView().findViewById(R.id.tvFarmerPhone);
        tvAniType = getView().findViewById(R.id.tvAniType);
        // Lets a long question scroll inside its TextView instead of stretching the layout.
        tvQuestion.setMovementMethod(new ScrollingMovementMethod());
        tvQuestion.setTypeface(nirMalaRegular);
        tvQAnswer.setTypeface(nirMalaRegular);
        etQWithAnswer.setTypeface(nirMalaRegular);
        btnQWithAns.setTypeface(nirMalaBold);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation sets the custom transition and pops this fragment off the
                // activity's back stack.
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // The display and media setup only runs when the arguments carry the parcel. Otherwise
        // only the submit and forward buttons get listeners.
        if (bundle.getParcelable("QWA_DETAILS") != null) {
            faq = new Faq();
            // Replaces the empty Faq made on the line above with the parcelled one.
            faq = bundle.getParcelable("QWA_DETAILS");
            // Each farmer field is hidden with GONE when the farmer or that value is missing, so
            // the remaining rows close up.
            if (faq.getFarmer() != null && !TextUtils.isEmpty(faq.getFarmer().getName())) {
                tvFarmerName.setText(faq.getFarmer().getName());
            } else {
                tvFarmerName.setVisibility(View.GONE);
            }
            if (faq != null && faq.getFarmer() != null && !TextUtils.isEmpty(faq.getFarmer().getAddress())) {
                tvFarmerAddress.setText(faq.getFarmer().getAddress());
            } else {
                tvFarmerAddress.setVisibility(View.GONE);
            }
            if (faq != null && faq.getFarmer() != null && !TextUtils.isEmpty(faq.getFarmer().getMobile_no())) {
                tvFarmerPhone.setText(faq.getFarmer().getMobile_no());
                // Reads back the trimmed text so the underline span covers exactly the shown
                // characters, marking the number as tappable.
                String value = tvFarmerPhone.getText().toString().trim();
                SpannableString content = new SpannableString(value);
                content.setSpan(new UnderlineSpan(), 0, value.length(), 0);
                tvFarmerPhone.setText(content);
            } else {
                tvFarmerPhone.setVisibility(View.GONE);
            }
            if (faq.getAnimal() != null && !TextUtils.isEmpty(faq.getAnimal().getName())) {
                tvAniType.setText(faq.getAnimal().getName());
            } else {
                tvAniType.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(faq.getTitle())) {
                // The heading is bold black with a line break before the title. The title goes
                // through Html.fromHtml too, so markup inside it is rendered.
                tvQuestion.setText(Html.fromHtml("<big><font color='#000000'><b>" +
                        context.getString(R.string.question) + ": " +
                        "</b></font></big>" + "<br>" + faq.getTitle()));
            } else {
                tvQuestion.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(faq.getDescription())) {
                String desc = faq.getDescription();
                // Long texts show only the first 120 characters until expanded
                if (desc.length() > 120) {
                    // A description over 120 characters starts collapsed. For example, a
                    // 300-character text shows its first 120 characters with the expand link.
                    tvQDesc.setText(Html.fromHtml("<big><font color='#000000'><b>" +
                            context.getString(R.string.symptoms) + ": " + "</b></font></big>" +
                            "<br>" + desc.substring(0, 120)));
                    // INVISIBLE keeps the collapse link's space in the layout so the row does not
                    // shift when the two links swap.
                    hideDesc.setVisibility(View.INVISIBLE);
                    showDesc.setVisibility(View.VISIBLE);
                } else {
                    tvQDesc.setText(Html.fromHtml("<big><font color='#000000'><b>" +
                            context.getString(R.string.symptoms) + ": " + "</b></font></big>" +
                            "<br>" + desc));
                    // For 120 characters or fewer, both links are removed because the full text
                    // already fits.
                    showDesc.setVisibility(View.GONE);
                    hideDesc.setVisibility(View.GONE);
                }
                // Expanding swaps the links and renders the whole description under the same
                // heading.
                showDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDesc.setVisibility(View.INVISIBLE);
                        hideDesc.setVisibility(View.VISIBLE);
                        tvQDesc.setText(Html.fromHtml("<big><font color='#000000'><b>" +
                                context.getString(R.string.symptoms) + ": " +
                                "</b></font></big>" + "<br>" + desc));
                    }
                });
                hideDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collapsing repeats the 120-character test on the captured desc. A long
                        // text goes back to its first 120 characters and shows the expand link
                        // again.
                        if (desc.length() > 120) {
                            hideDesc.setVisibility(View.INVISIBLE);
                            showDesc.setVisibility(View.VISIBLE);
                            tvQDesc.setText(Html.fromHtml("<big><font color='#000000'><b>" +
                                    context.getString(R.string.symptoms) + ": " + "</b></font></big>" +
                                    "<br>" + desc.substring(0, 120)));
                        } else {
                            hideDesc.setVisibility(View.GONE);
                            showDesc.setVisibility(View.GONE);
                            tvQDesc.setText(Html.fromHtml("<big><font color='#000000'><b>" +
                                    context.getString(R.string.symptoms) + ": " + "</b></font></big>" +
                                    "<br>" + desc.substring(0, desc.length())));
                        }
                    }
                });
            } else {
                rlDesc.setVisibility(View.GONE);
            }
            // The server path is appended to AppConstant.URL. The same placeholder shows while
            // loading and on error.
            if (!TextUtils.isEmpty(faq.getImage())) {
                Picasso.get()
                        .load(AppConstant.URL + faq.getImage())
                        .placeholder(R.drawable.place_holder)
                        .error(R.drawable.place_holder)
                        .transform(new RoundedTransformation(0, 0))
                        .into(imageIv);
            } else {
                rlImgView.setVisibility(View.GONE);
            }
            // Glide loads the video URL as a bitmap to fill the thumbnail. The thumbnail drawable
            // is used while loading and on error.
            if (!TextUtils.isEmpty(faq.getVideo())) {
                RequestOptions options = new RequestOptions().centerCrop()
                        .placeholder(R.drawable.thumbnail)
                        .error(R.drawable.thumbnail);
                Glide.with(context).asBitmap()
                        .load(AppConstant.URL + faq.getVideo())
                        .apply(options)
                        .into(thumpVideo);
            } else {
                videoQView.setVisibility(View.GONE);
            }
            // Once an answer exists, the forward button is hidden, so forwarding is offered only
            // for unanswered questions.
            if (faq.getAnswer() != null && !TextUtils.isEmpty(faq.getAnswer().getDescription())) {
                String desc = faq.getAnswer().getDescription();
                btnForward.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(desc)) {
                    if (desc.length() > 120) {
                        // The answer uses the same 120-character collapse as the description, with
                        // a white heading taken from R.string.btn_send.
                        tvQAnswer.setText(Html.fromHtml("<big><font color='#FFF'><b>" +
                                context.getString(R.string.btn_send) + ": " +
                                "</b></font></big><br>" + desc.substring(0, 120)));
                        hideView.setVisibility(View.INVISIBLE);
                        showView.setVisibility(View.VISIBLE);
                    } else {
                        tvQAnswer.setText(Html.fromHtml("<big><font color='#FFF'><b>" +
                                context.getString(R.string.btn_send) + ": " +
                                "</b></font></big><br>" + desc));
                        showView.setVisibility(View.GONE);
                        hideView.setVisibility(View.GONE);
                    }

                    showView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showView.setVisibility(View.INVISIBLE);
                            hideView.setVisibility(View.VISIBLE);
                            tvQAnswer.setText(Html.fromHtml("<big><font color='#FFF'><b>" +
                                    context.getString(R.string.btn_send) + ": " +
                                    "</b></font></big><br>" + desc));
                        }
                    });
                    // Mirrors the description's collapse handler, and acts on the answer text and
                    // the showView/hideView pair.
                    hideView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (desc.length() > 120) {
                                hideView.setVisibility(View.INVISIBLE);
                                showView.setVisibility(View.VISIBLE);
                                tvQAnswer.setText(Html.fromHtml("<big><font color='#FFF'><b>" +
                                        context.getString(R.string.btn_send) + ": " + "</b></font></big>" +
                                        "<br>" + desc.substring(0, 120)));
                            } else {
                                hideView.setVisibility(View.GONE);
                                showView.setVisibility(View.GONE);
                                tvQAnswer.setText(Html.fromHtml("<big><font color='#FFF'><b>" +
                                        context.getString(R.string.btn_send) + ": " + "</b></font></big>" +
                                        "<br>" + desc.substring(0, desc.length())));
                            }
                        }
                    });
                }
            } else {
                rlAnswer.setVisibility(View.GONE);
            }
            // Without audio the player row is hidden. The click handler below also checks for
            // audio before opening anything.
            if (TextUtils.isEmpty(faq.getAudio())) {
                audioPlayer.setVisibility(View.GONE);
            }
            // All three media taps open FaqViewDialog under one tag and differ only in the key
            // they set: "AUDIO_URL", "VIDEO_URL" or "URL_IMAGE".
            tvPlayAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(faq.getAudio())) {
                        Bundle bundle = new Bundle();
                        FaqViewDialog myDialogFragment = FaqViewDialog.newInstance();
                        bundle.putString("AUDIO_URL", faq.getAudio());
                        myDialogFragment.setArguments(bundle);
                        myDialogFragment.show(getChildFragmentManager(), "FaqViewDialog");
                    }
                }
            });
            videoQView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(faq.getVideo())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("VIDEO_URL", faq.getVideo());
                        FaqViewDialog myDialogFragment = FaqViewDialog.newInstance();
                        myDialogFragment.setArguments(bundle);
                        myDialogFragment.show(getChildFragmentManager(), "FaqViewDialog");
                    }
                }
            });
            // The image view sits inside rlImgView, which is GONE when there is no image, so this
            // handler only fires when an image is shown.
            if (imageIv != null && faq != null) {
                imageIv.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("URL_IMAGE", faq.getImage());
                    FaqViewDialog myDialogFragment = FaqViewDialog.newInstance();
                    myDialogFragment.setArguments(bundle);
                    myDialogFragment.show(getChildFragmentManager(), "FaqViewDialog");
                });
            }
            // The media strip is hidden when video, audio and image are all empty. Otherwise its
            // height is set to mediaHeight before the first layout pass.
            if (TextUtils.isEmpty(faq.getVideo()) && TextUtils.isEmpty(faq.getAudio())
                    && TextUtils.isEmpty(faq.getImage())) {
                llMedia.setVisibility(View.GONE);
            } else {
                llMedia.getLayoutParams().height = mediaHeight;
            }
            tvFarmerPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The "tel:" URI opens the dialer with the number filled in through
                        // ACTION_DIAL, without placing the call. Any exception, such as a missing
                        // farmer, is caught and only printed.
                        String phone = "tel:" + faq.getFarmer().getMobile_no();
                        if (!TextUtils.isEmpty(phone)) {
                            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
                            context.startActivity(dial);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Without an animal no disease list is fetched, so diseaseId stays 0 and dataVerify
            // keeps showing "Select disease".
            if (faq.getAnimal() != null) {
                getDiseaseList(pref.getString("ACCESS_TOKEN", ""), faq.getAnimal().getId());
            }
        }
        btnQWithAns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and submission are left to dataVerify. This listener only forwards
                // the tap.
                dataVerify();
            }
        });
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding passes only the question id, under "QUESTION_ID", to QuestionForward
                // and hands it to myCommunicator.
                QuestionForward forwardFragment = new QuestionForward();
                Bundle bundle = new Bundle();
                bundle.putInt("QUESTION_ID", faq.getId());
                forwardFragment.setArguments(bundle);
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                myCommunicator.setContentFragment(forwardFragment, true);
            }
        });
    }

    /**
     * Checks run in order: an empty answer puts an error on the field and focuses it, and a
     * missing disease only shows a toast. Only when both pass is the body built.
     */
    private void dataVerify() {
        // Clears the error left by an earlier failed attempt before checking again.
        etQWithAnswer.setError(null);
        String answer = etQWithAnswer.getText().toString().trim();
        if (TextUtils.isEmpty(answer)) {
            etQWithAnswer.setError(getResources().getString(R.string.ans_question));
            etQWithAnswer.requestFocus();
        } else if (diseaseId <= 0) {
            Toast.makeText(context, "Select disease", Toast.LENGTH_SHORT).show();
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("answer", answer);
            // The body carries the typed answer together with the question's own description, its
            // id and the chosen disease. forward_to is 0, remark is empty and video_type is
            // "local_video".
            jsonObject.addProperty("description", faq.getDescription());
            jsonObject.addProperty("question_id", faq.getId());
            jsonObject.addProperty("disease_id", diseaseId);
            jsonObject.addProperty("forward_to", 0);
            jsonObject.addProperty("remark", "");
            jsonObject.addProperty("video_type", "local_video");
            // When offline, a dialog is shown and no request is queued.
            if (AppConstant.isOnline(context)) {
                answerSubmit(pref.getString("ACCESS_TOKEN", ""), jsonObject);
            } else {
                AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
            }
        }
    }

    /**
     * Builds a fresh Retrofit client on each call. The scalars converter is registered before
     * Gson, so JsonObject bodies fall through to Gson.
     */
    private void answerSubmit(String token, JsonObject jsonObject) {
        pb.setVisibility(View.VISIBLE);
        Retrofit client = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService apiService = client.create(ApiService.class);
        Call<JsonObject> call = apiService.answerSubmit(token, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The user may have left the screen while the answer was on its way.
                if (!isAdded()) {
                    return;
                }
                // A missing body, as Retrofit gives for non-2xx responses, only hides the progress
                // bar, with no message.
                pb.setVisibility(View.GONE);
                if (response.body() == null) {
                    return;
                }
                // The reply is expected to wrap its result in an "original" object holding
                // "success" and "message". Both branches show the server's message.
                JsonObject object = response.body().get("original").getAsJsonObject();
                boolean status = object.get("success").getAsBoolean();
                if (response.code() == 200 && status) {
                    Toast.makeText(context, object.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    // On success the screen closes the same way as the toolbar's back arrow.
                    getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    Toast.makeText(context, object.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only hides the progress bar, and the user gets no message.
                pb.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Loads the disease choices for one animal into the spinner. The progress bar shows until a
     * reply or failure arrives.
     */
    private void getDiseaseList(String token, int animal_id) {
        pb.setVisibility(View.VISIBLE);
        Retrofit client = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService apiService = client.create(ApiService.class);
        Call<JsonObject> call = apiService.getDiseaseList(token, animal_id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Unlike answerSubmit, this callback does not check isAdded().
                pb.setVisibility(View.GONE);
                JsonObject object = response.body();
                // Logs the whole reply at error level under the tag "response".
                Log.e("response", (new Gson().toJson(object)));
                // The status check comes first, so a non-200 reply, whose body is null, never
                // reaches object.has().
                if (response.code() == 200 && object.has("original")) {
                    // Clearing first stops a repeat fetch from stacking duplicate rows.
                    diseaseList.clear();
                    Type type = new TypeToken<ArrayList<Tiny>>() {
                    }.getType();
                    // "original" here is an array whose items Gson maps onto Tiny through the
                    // ArrayList<Tiny> type token.
                    diseaseList.addAll((new Gson().fromJson(object.get("original").getAsJsonArray(), type)));
                    // The placeholder goes in at position 0, so the real diseases sit at positions
                    // 1 and above.
                    diseaseList.add(0, new Tiny(0, 0, "Select disease"));
                    SpDiseaseAdapter adapter = new SpDiseaseAdapter(context, R.layout.spinner_item, diseaseList);
                    spDisease.setAdapter(adapter);
                    spDisease.setSelection(Integer.MIN_VALUE, true);
                    // Listener is attached after layout so the initial selection does not trigger it
                    spDisease.post(new Runnable() {
                        public void run() {
                            spDisease.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view,
                                                           int position, long l) {
                                    // Position 0 is the placeholder, so only a later row is taken.
                                    // For example, selecting position 2 stores
                                    // diseaseList.get(2).getId().
                                    if (position > 0 && diseaseList.size() > 1) {
                                        // diseaseId takes the chosen row's id. A positive value
                                        // is what unlocks submission in dataVerify.
                                        diseaseId = diseaseList.get(position).getId();
                                    } else {
                                        // Selecting the placeholder again shows this toast but
                                        // leaves diseaseId unchanged, so an earlier choice still
                                        // counts in dataVerify.
                                        Toast.makeText(context, "Select disease",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure the spinner keeps whatever adapter it had, and diseaseId is
                // unchanged.
                pb.setVisibility(View.GONE);
            }

        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stores the context as soon as the fragment is attached, which is before
        // onActivityCreated and the network callbacks run.
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
