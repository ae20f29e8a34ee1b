/*
 * Lets the user forward a question to one of their superiors, with a written opinion. The question
 * is identified by the QUESTION_ID argument. initUi runs once the view exists: it sets up the
 * toolbar, then asks the server for the superiors using the stored access token. getSuperior fills
 * superiorList and builds the adapter, and tapping a row stores that superior's id in forward_to.
 * The send button checks forward_to, the opinion and the question id before questionForward posts
 * them. A successful reply pops this fragment off the back stack.
 */
package com.teltero.teltero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.QuestionForwardAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.model.Superior;
import com.teltero.teltero.utils.AppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class QuestionForward extends BaseFragment {
    /**
     * Set first in onAttach and again from getActivity in onActivityCreated; toasts, preferences,
     * dialogs and the adapter all use it.
     */
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Holds the fragment arguments and is read only for QUESTION_ID, both when validating and when
     * building the request body.
     */
    private Bundle bundle;

    private TextView btn2Higher;
    private ProgressBar pb;
    private TextInputEditText etOpinion;
    private RecyclerView mRecyclerView;
    private QuestionForwardAdapter mAdapter;
    private RelativeLayout mgsNoFound;

    /**
     * getSuperior replaces this with the list Gson parses, before the adapter is built, so the
     * adapter and the row-click listener see the same list.
     */
    private ArrayList<Superior> superiorList = new ArrayList<>();
    /**
     * Holds the id of the chosen superior; 0 means none chosen, and the send button refuses any
     * value of 0 or below.
     */
    private int forward_to = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views looked up in initUi come from this layout, through getView, so initUi can only
        // run after this returns.
        return inflater.inflate(R.layout.question_forward, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        bundle = getArguments();
        // Runs here rather than in onCreate because initUi needs getView to be non-null.
        initUi();
    }

    private void initUi() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar supportActionBar = activity.getSupportActionBar();
        // The action bar is hidden because the fragment's own toolbar takes its place for title
        // and back navigation.
        supportActionBar.hide();

        // A missing "ACCESS_TOKEN" is sent as an empty string.
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        // Get width and height
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // Tints the back arrow black with SRC_ATOP, so the icon keeps its shape but takes the new
        // colour.
        toolbar.getNavigationIcon().setColorFilter (BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));

        TextView tvTitle =  getView().findViewById(R.id.tvTitleApp);
        ImageView homeBtn = getView().findViewById(R.id.homeBtn);

        tvTitle.setText(getResources().getString(R.string.question_forward));
        homeBtn.setVisibility(View.GONE);

        //View Interaction with action==============================
        mgsNoFound = getView().findViewById(R.id.mgsNoFound);

        pb = getView().findViewById(R.id.pbForQst);
        etOpinion = getView().findViewById(R.id.etOpinion);
        btn2Higher = getView().findViewById(R.id.btn2Higher);
        mRecyclerView = getView().findViewById(R.id.rcvForward);

        // No of column of Layout in Recycler View
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                // Back navigation pops this fragment off the back stack, returning to the screen
                // that opened it.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Check Internet
        if (AppConstant.isOnline(context)) {
            getSuperior(pref.getString("ACCESS_TOKEN", ""));
        } else {
            AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
        }

        //View Interaction==============================
        btn2Higher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears an error left by an earlier tap, so only the current validation result is
                // shown.
                etOpinion.setError(null);
                String strOpinion = etOpinion.getText().toString().trim();

                // Checks run in order: superior, then opinion, then question id, and only the
                // first failure is reported. For example, with no superior picked and an empty
                // opinion, only the forward_to toast appears.
                if (forward_to <= 0 ) {
                    Toast.makeText(context, getResources().getString(R.string.forward_to), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(strOpinion)) {
                    etOpinion.setError(getResources().getString(R.string.your_opinion));
                    etOpinion.requestFocus();
                } else if (bundle.getInt("QUESTION_ID", 0) <= 0) {
                    Toast.makeText(context, "Question: Not found", Toast.LENGTH_SHORT).show();
                } else {
                    // The body looks like {"description":"my
                    // view","question_id":12,"forward_to":5}, built from the trimmed opinion, the
                    // argument and the chosen id.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("description", strOpinion);
                    jsonObject.addProperty("question_id", bundle.getInt("QUESTION_ID", 0));
                    jsonObject.addProperty("forward_to", forward_to);

                    // Connectivity is checked again here, since it may have changed since the list
                    // was loaded.
                    if (AppConstant.isOnline(context)) {
                        questionForward(pref.getString("ACCESS_TOKEN", ""), jsonObject);
                    } else {
                        AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
                    }
                }
            }
        });
    }

    // Get the superiors the question can be forwarded to
    private void getSuperior(String access_token) {
        // The spinner is hidden again in both onResponse and onFailure.
        pb.setVisibility(View.VISIBLE);

        // With the scalars converter added first, String results are handled by it, while
        // JsonObject results fall through to the Gson converter.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // prepare call in Retrofit 2.0
        ApiService api = retrofit.create(ApiService.class);
        Call<JsonObject> callback = api.getSuperior(access_token);

        // asynchronous call
        callback.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);

                JsonObject body = response.body();
                // serializeNulls keeps null fields visible in the logged body.
                Log.e("response<<", new GsonBuilder().serializeNulls().create().toJson(body));

                // The list changes only for HTTP 200 with status true and a non-empty users array;
                // any other reply leaves the list and forward_to as they were.
                if (response.code() == 200) {
                    boolean success = body.get("status").getAsBoolean();
                    if (success) {
                        int data = body.get("users").getAsJsonArray().size();

                        if (data > 0) {
                            superiorList.clear();
                            JsonArray member = body.get("users").getAsJsonArray();
                            Type listType = new TypeToken<ArrayList<Superior>>(){}.getType();
                            superiorList = new Gson().fromJson(member, listType);

                            // A new adapter is built for each successful reply. Its click listener
                            // reads the superiorList field, which by now holds the list just
                            // parsed.
                            mAdapter = new QuestionForwardAdapter(context, superiorList, new QuestionForwardAdapter.MyAdapterListener() {
                                @Override
                                public void itemRowClick(View view, int position) {
                                    // Tapping another row overwrites forward_to, so only the
                                    // latest tap counts; notifyDataSetChanged then redraws every
                                    // row.
                                    forward_to = superiorList.get(position).getId();
                                    Toast.makeText(context, "Click Name: " + superiorList.get(position).getName(), Toast.LENGTH_SHORT).show();
                                    mAdapter.notifyDataSetChanged();
                                }
                            });

                            // setHasFixedSize lets the RecyclerView skip re-measuring itself when
                            // the adapter's contents change.
                            mRecyclerView.setHasFixedSize(true);
                            mRecyclerView.setAdapter(mAdapter);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed request only hides the spinner: the list stays empty and no message is
                // shown.
                pb.setVisibility(View.GONE);
            }
        });
    }

    // Forward the question to the selected superior
    private void questionForward(String access_token, JsonObject jsonObject) {
        pb.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // prepare call in Retrofit 2.0
        ApiService api = retrofit.create(ApiService.class);
        // The access token and the JSON body go to the forward endpoint; the reply is parsed as a
        // JsonObject.
        Call<JsonObject> callback = api.questionForward(access_token, jsonObject);

        // asynchronous call
        callback.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The user may have left the screen while the forward was pending.
                if (!isAdded()) {
                    // Returns before touching any views, since getActivity would be null once the
                    // fragment is detached.
                    return;
                }
                pb.setVisibility(View.GONE);
                // response == > original >> message
                JsonObject body = response.body();
                // The result sits in a nested "original" object, which carries a boolean "success"
                // and a "message" string.
                if (response.code() == 200) {
                    JsonObject original = body.get("original").getAsJsonObject();
                    if (original != null) {
                        boolean success = original.get("success").getAsBoolean();
                        if (success) {
                            Toast.makeText(context, original.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            // On success the server's message is toasted and the fragment pops
                            // itself, so the user is returned to the previous screen.
                            getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            // On a rejected forward the server's message is shown and the screen
                            // stays open, so the choice or opinion can be changed and sent again.
                            Toast.makeText(context, original.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure hides the spinner and nothing more; the inputs stay as they
                // were, ready for another tap.
                pb.setVisibility(View.GONE);
            }
        });
    }

    // onPause of Fragment
    @Override
    public void onPause() {
        super.onPause();
    }

    // onDestroy of Fragment
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach is the earliest point where a Context is available, so context is usable before
        // onActivityCreated runs.
        this.context = context;
    }
}
