/*
 * Shows one FAQ entry passed in the fragment arguments under "FAQ_DETAILS": its question title,
 * description and answer, plus optional image, video and audio previews. onAttach and
 * onActivityCreated store the context and arguments, then initUi binds the views, styles them and
 * fills them from the Faq, hiding each section whose field is empty. Descriptions and answers
 * longer than 120 characters are first shown cut short, and show/hide toggles swap between the
 * short and full text. Tapping a media preview opens a FaqViewDialog child carrying the media path
 * under a key named for its kind. A submit button, shown only when a saved token exists, opens a
 * new Question fragment through myCommunicator.
 */
package com.teltero.teltero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltero.teltero.R;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.RoundedTransformation;
import com.teltero.teltero.modal.FaqViewDialog;
import com.teltero.teltero.model.Faq;
import com.teltero.teltero.utils.AppConstant;
import com.squareup.picasso.Picasso;

public class FaqDetails extends BaseFragment {

    private RelativeLayout allFaqDetailsNoFound;
    private Faq faq;
    private ProgressBar pb;
    private Typeface nirMalaBold, nirMalaRegular;
    private ImageView videoThump, ivImage;
    private RelativeLayout playView, playAudio, vewImage;
    private TextView tvAsking, tvAnswer, btnQSubmit, playSound, not_found, show, hide, showFaq, hideFaq, tvFaqDesc;
    private LinearLayout faqMedia;
    /**
     * Set in onAttach and set again from getActivity() in onActivityCreated; used for fonts,
     * strings, preferences and Glide.
     */
    private Context context;
    /**
     * Read for the "TOKEN" entry, which decides whether btnQSubmit is shown.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * The fragment arguments; initUi calls getParcelable on it directly, so arguments must be set
     * before this fragment is shown.
     */
    private Bundle bundle;
    /**
     * One third of the screen width in pixels, e.g. 1080 px wide gives 360; applied as the
     * faqMedia height when any media exists.
     */
    private int mediaHeight;

    public FaqDetails() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.faq_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        bundle = this.getArguments();
        // initUi reads views through getView(), so it has to run after onCreateView has returned
        // the inflated layout.
        initUi();
    }

    private void initUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // Tints the navigation icon colorBlack with SRC_ATOP, so the icon keeps its shape; the
        // layout must give the toolbar a navigation icon or this line throws.
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(context.getResources().getString(R.string.details_faq));

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mediaHeight = metrics.widthPixels / 3;

        pb = getView().findViewById(R.id.pbFaqDetails);
        allFaqDetailsNoFound = getView().findViewById(R.id.allFaqDetailsNoFound);
        playAudio = getView().findViewById(R.id.playAudio);
        vewImage = getView().findViewById(R.id.vewImage);

        tvAsking = getView().findViewById(R.id.tvAsking);
        playView = getView().findViewById(R.id.playView);
        ivImage = getView().findViewById(R.id.ivImage);

        tvAnswer = getView().findViewById(R.id.tvAnswer);
        videoThump = getView().findViewById(R.id.videoThump);
        btnQSubmit = getView().findViewById(R.id.btnQSubmit);
        playSound = getView().findViewById(R.id.playSound);
        show = getView().findViewById(R.id.show);
        hide = getView().findViewById(R.id.hide);
        showFaq = getView().findViewById(R.id.showFaq);
        hideFaq = getView().findViewById(R.id.hideFaq);
        tvFaqDesc = getView().findViewById(R.id.tvFaqDesc);
        faqMedia = getView().findViewById(R.id.faqMedia);

        // Lets the question and answer texts scroll inside their own bounds when the content is
        // taller than the view.
        tvAsking.setMovementMethod(new ScrollingMovementMethod());
        tvAnswer.setMovementMethod(new ScrollingMovementMethod());
        tvAsking.setTypeface(nirMalaRegular);
        tvAnswer.setTypeface(nirMalaRegular);
        btnQSubmit.setTypeface(nirMalaBold);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition is set before popping, so that leaving this screen uses the
                // exit/enter pair in reverse order.
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // A missing key falls back to "", which counts as empty and hides the button.
        if (!TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
            btnQSubmit.setVisibility(View.VISIBLE);
        } else {
            btnQSubmit.setVisibility(View.GONE);
        }

        btnQSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The Question screen is opened in "NEW" mode and shown through the host's
                // communicator.
                Question question = new Question();
                bundle.putString("QUESTION_TYPE", "NEW");
                question.setArguments(bundle);
                getActivity().overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                myCommunicator.setContentFragment(question, true);
            }
        });

        // All content and listener setup below runs only when a Faq parcelable is present;
        // otherwise the views keep their layout defaults.
        if (bundle.getParcelable("FAQ_DETAILS") != null) {
            faq = new Faq();
            faq = bundle.getParcelable("FAQ_DETAILS");
            // Each optional section is hidden on its own when its source field is null or empty.
            if (TextUtils.isEmpty(faq.getTitle()))
                tvAsking.setVisibility(View.GONE);
            if (TextUtils.isEmpty(faq.getVideo()))
                playView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(faq.getImage()))
                vewImage.setVisibility(View.GONE);
            if (TextUtils.isEmpty(faq.getAudio()))
                playAudio.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(faq.getTitle())) {
                // Html.fromHtml renders a bold black label, a line break, then the title, which is
                // itself parsed as HTML.
                tvAsking
                        .setText(Html.fromHtml("<big><font color='#000000'><b>" + context.getString(R.string.question) + ": </b></font></big><br>" + faq.getTitle()));
            }
            if (!TextUtils.isEmpty(faq.getDescription())) {
                // Kept final so the toggle listeners below can capture the full text.
                final String desc = faq.getDescription();
                // E.g. a 300-character description shows its first 120 characters with showFaq
                // visible; an 80-character one is shown whole with both toggles GONE. hideFaq is
                // INVISIBLE rather than GONE so it still takes up its space.
                if (desc.length() > 120) {
                    tvFaqDesc.setText(Html.fromHtml("<big><font color='#000000'><b>" + context.getString(R.string.desc) + ": </b></font></big><br>" + desc.substring(0, 120)));
                    showFaq.setVisibility(View.VISIBLE);
                    hideFaq.setVisibility(View.INVISIBLE);
                } else {
                    tvFaqDesc.setText(Html.fromHtml("<big><font color='#000000'><b>" + context.getString(R.string.desc) + ": </b></font></big><br>" + desc));
                    showFaq.setVisibility(View.GONE);
                    hideFaq.setVisibility(View.GONE);
                }
                // Expands to the full description and swaps which toggle is visible.
                showFaq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFaq.setVisibility(View.INVISIBLE);
                        hideFaq.setVisibility(View.VISIBLE);
                        tvFaqDesc.setText(Html.fromHtml("<big><font color='#000000'><b>" + context.getString(R.string.desc) + ": </b></font></big><br>" + desc));
                    }
                });
                hideFaq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collapses back to the first 120 characters for long text; for short text
                        // the whole string is shown again and both toggles are removed.
                        if (desc.length() > 120) {
                            hideFaq.setVisibility(View.INVISIBLE);
                            showFaq.setVisibility(View.VISIBLE);
                            tvFaqDesc.setText(Html.fromHtml("<big><font color='#000000'><b>" + context.getString(R.string.desc) + ": </b></font></big><br>" + desc.substring(0, 120)));
                        } else {
                            hideFaq.setVisibility(View.GONE);
                            showFaq.setVisibility(View.GONE);
                            tvFaqDesc.setText(Html.fromHtml("<big><font color='#000000'><b>" + context.getString(R.string.desc) + ": </b></font></big><br>" + desc.substring(0, desc.length())));
                        }
                    }
                });
            }
            // The media row is removed only when video, audio and image are all empty; otherwise
            // its height is fixed to one third of the screen width.
            if (TextUtils.isEmpty(faq.getVideo()) && TextUtils.isEmpty(faq.getAudio()) && TextUtils.isEmpty(faq.getImage())) {
                faqMedia.setVisibility(View.GONE);
            } else {
                faqMedia.getLayoutParams().height = mediaHeight;
            }
            if (!TextUtils.isEmpty(faq.getImage())) {
                // The stored image path is appended to AppConstant.URL; Picasso shows place_holder
                // while loading and if loading fails.
                Picasso.get().load(AppConstant.URL + faq.getImage()).placeholder(R.drawable.place_holder).error(R.drawable.place_holder).transform(new RoundedTransformation(0, 0)).into(ivImage);
            }
            // Same 120-character cut and toggle scheme as the description, but with a white label;
            // a null answer object falls through to the no-answer text.
            if (faq.getAnswer() != null && !TextUtils.isEmpty(faq.getAnswer().getDescription())) {
                final String desc = faq.getAnswer().getDescription();
                if (desc.length() > 120) {
                    tvAnswer.setText(Html.fromHtml("<big><font color='#FFF'><b>" + context.getString(R.string.answer) + ": </b></font></big><br>" + desc.substring(0, 120)));
                    show.setVisibility(View.VISIBLE);
                    hide.setVisibility(View.INVISIBLE);
                } else {
                    tvAnswer.setText(Html.fromHtml("<big><font color='#FFF'><b>" + context.getString(R.string.answer) + ": </b></font></big><br>" + desc));
                    show.setVisibility(View.GONE);
                    hide.setVisibility(View.GONE);
                }
                show.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        show.setVisibility(View.INVISIBLE);
                        hide.setVisibility(View.VISIBLE);
                        tvAnswer.setText(Html.fromHtml("<big><font color='#FFF'><b>" + context.getString(R.string.answer) + ": </b></font></big><br>" + desc));
                    }
                });
                hide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (desc.length() > 120) {
                            hide.setVisibility(View.INVISIBLE);
                            show.setVisibility(View.VISIBLE);
                            tvAnswer.setText(Html.fromHtml("<big><font color='#FFF'><b>" + context.getString(R.string.answer) + ": </b></font></big><br>" + desc.substring(0, 120)));
                        } else {
                            hide.setVisibility(View.GONE);
                            show.setVisibility(View.GONE);
                            tvAnswer.setText(Html.fromHtml("<big><font color='#FFF'><b>" + context.getString(R.string.answer) + ": </b></font></big><br>" + desc.substring(0, desc.length())));
                        }
                    }
                });
            } else {
                // Shown in place of the answer when there is no answer or its description is
                // empty.
                tvAnswer.setText(getResources().getString(R.string.no_answer));
            }

            Log.e("MyTag", "Video url: " + faq.getVideo());
            if (!TextUtils.isEmpty(faq.getVideo())) {
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.thumbnail).error(R.drawable.thumbnail);
                // YouTube links get their hqdefault thumbnail from img.youtube.com using the id
                // that AppConstant.youtubeId extracts. Any other path is appended to
                // AppConstant.URL and loaded as a bitmap with centerCrop, and the thumbnail
                // drawable is used while loading or on error. The options are applied only to this
                // second path.
                if (faq.getVideo().contains("https://www.youtube.com")) {
                    String videoId = AppConstant.youtubeId(faq.getVideo());
                    Glide.with(context).load("http://img.youtube.com/vi/" + videoId + "/hqdefault.jpg").into(videoThump);
                } else {
                    Glide.with(context).asBitmap().load(AppConstant.URL + faq.getVideo()).apply(options).into(videoThump);
                }
            }

            // Opens the dialog only when an audio path exists. The path is passed as stored,
            // without the AppConstant.URL prefix.
            playSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(faq.getAudio())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("AUDIO_URL", faq.getAudio());
                        FaqViewDialog faqViewDialog = FaqViewDialog.newInstance();
                        faqViewDialog.setArguments(bundle);
                        faqViewDialog.show(getChildFragmentManager(), "FaqViewDialog");
                    }
                }
            });
            // Same as the audio button, but the video path is passed under "VIDEO_URL".
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(faq.getVideo())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("VIDEO_URL", faq.getVideo());
                        Log.e("video", "<><><>><" + faq.getVideo());
                        FaqViewDialog faqViewDialog = FaqViewDialog.newInstance();
                        faqViewDialog.setArguments(bundle);
                        faqViewDialog.show(getChildFragmentManager(), "FaqViewDialog");
                    }
                }
            });
            // The image dialog gets the raw image path under "URL_IMAGE". All three media dialogs
            // share the tag "FaqViewDialog" in the child fragment manager.
            if (ivImage != null && faq != null) {
                ivImage.setOnClickListener(
                        view -> {
                            Bundle bundle = new Bundle();
                            bundle.putString("URL_IMAGE", faq.getImage());
                            FaqViewDialog faqViewDialog = FaqViewDialog.newInstance();
                            faqViewDialog.setArguments(bundle);
                            faqViewDialog.show(getChildFragmentManager(), "FaqViewDialog");
                        }
                );
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the attach-time context so that it is available before onActivityCreated sets it
        // again from getActivity().
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
