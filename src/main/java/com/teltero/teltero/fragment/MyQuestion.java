/*
 * Shows the questions fetched with the saved login token in a single-column list that can be
 * searched from the toolbar. Once the activity exists, initUi hides the action bar and the bottom
 * navigation, styles the toolbar and its search view, and wires the back and new-question buttons.
 * If the device is online it then calls getAllQuestion, which loads the list asynchronously. On
 * success it builds a QuestionAdapter whose callbacks open the detail or edit screen for the
 * tapped item. Otherwise it shows the empty-state layout. onDetach shows the bottom navigation
 * again.
 */
package com.teltero.teltero.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.MainActivity;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.QuestionAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.DividerItemDecoration;
import com.teltero.teltero.model.Faq;
import com.teltero.teltero.utils.AppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MyQuestion extends BaseFragment {
    private Context context;
    private RecyclerView mRecyclerView;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private ProgressBar pb;
    private Typeface nirMalaRegular, nirMalaBold;
    private RelativeLayout allQuestionNoFound;
    private TextView not_found, btnQuestion;
    /**
     * Holds the Faq items parsed from the last successful response. It is replaced with a new
     * list, not refilled, so the adapter callbacks read from whichever list the latest response
     * produced.
     */
    private ArrayList<Faq> list = new ArrayList<>();
    /**
     * Stays null until the first successful response, which is why the search listener checks it
     * before filtering.
     */
    private QuestionAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks this fragment as contributing to the options menu. The search menu itself is
        // inflated straight onto the layout's toolbar in initUi.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.all_question, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here and in onAttach, because initUi needs a Context for preferences, fonts and
        // resources.
        this.context = this.getActivity();
        initUi();
    }

    private void initUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.search_menu);
        // Tints the back icon black. This requires the layout's toolbar to already have a
        // navigation icon.
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(context.getResources().getString(R.string.my_question));
        if (MainActivity.getInstance().mBottomNav != null)
            MainActivity.getInstance().mBottomNav.setVisibility(View.GONE);
        pb = getView().findViewById(R.id.pbAllQuestion);
        mRecyclerView = getView().findViewById(R.id.rcvAllQuestion);
        // A one-span vertical GridLayoutManager behaves as a plain list, with items separated by a
        // spacing of margin_padding5 pixels.
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_padding5);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(spacing));
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        allQuestionNoFound = getView().findViewById(R.id.allQuestionNoFound);
        not_found = getView().findViewById(R.id.not_found);
        btnQuestion = getView().findViewById(R.id.btnQuestion);
        not_found.setTypeface(nirMalaRegular);
        btnQuestion.setTypeface(nirMalaBold);
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        SearchView.SearchAutoComplete textView = searchView.findViewById(R.id.search_src_text);
        textView.setTextColor(getResources().getColor(android.R.color.black));
        // Each change to the search text refilters the adapter. Returning false from both
        // callbacks leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Filter the list by the text typed in the search box
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                // Pops this fragment off the back stack so the previous screen returns.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        btnQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Question screen in NEW mode; unlike the edit path, no ID argument is
                // passed.
                Bundle args = new Bundle();
                Question question = new Question();
                args.putString("QUESTION_TYPE", "NEW");
                question.setArguments(args);
                getActivity().overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                myCommunicator.setContentFragment(question, true);
            }
        });
        // When offline no request is made, so neither the list nor the empty-state layout is
        // shown; only the error dialog appears.
        if (AppConstant.isOnline(context))
            getAllQuestion(pref.getString("TOKEN", ""));
        else
            AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
    }

    private void getAllQuestion(String token) {
        pb.setVisibility(View.VISIBLE);
        // A new Retrofit client is built on every call. Converters are tried in the order added:
        // the scalars converter handles only String and primitive types, so the JsonObject body
        // goes to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService request = retrofit.create(ApiService.class);
        Call<JsonObject> call = request.getAllQuestion(token);
        // enqueue runs the request off the main thread, and Retrofit delivers callbacks on the
        // Android main thread, so views can be updated directly in them.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                JsonObject jsonObject = response.body();
                Gson gson = new GsonBuilder().serializeNulls().create();
                Log.e("response", gson.toJson(jsonObject));
                // The list is shown only for HTTP 200 with a non-empty "original" array. For
                // example, a 200 reply whose "original" is [] falls through to the empty-state
                // layout.
                if (response.code() == 200 && jsonObject.get("original").getAsJsonArray().size() > 0) {
                    list.clear();
                    // The TypeToken keeps the generic type ArrayList<Faq> so Gson builds Faq
                    // objects instead of untyped maps.
                    Type type = new TypeToken<ArrayList<Faq>>() {
                    }.getType();
                    list = new Gson().fromJson(jsonObject.get("original").getAsJsonArray(), type);
                    adapter = new QuestionAdapter(context, list, new QuestionAdapter.MyAdapterListener() {
                        @Override
                        public void itemClick(View view, int position) {
                            Bundle args = new Bundle();
                            QuestionDetails details = new QuestionDetails();
                            // Passes the server ID of the item at the tapped adapter position, so
                            // the detail screen can find that question.
                            args.putInt("ID", list.get(position).getId());
                            details.setArguments(args);
                            myCommunicator.setContentFragment(details, true);
                        }

                        @Override
                        public void itemEdit(View view, int position) {
                            Bundle args = new Bundle();
                            Question question = new Question();
                            // Reuses the Question screen in EDIT mode with the item's ID.
                            args.putString("QUESTION_TYPE", "EDIT");
                            args.putInt("ID", list.get(position).getId());
                            question.setArguments(args);
                            myCommunicator.setContentFragment(question, true);
                        }

                        @Override
                        public void itemDelete(View view, int position) {
                            Toast.makeText(context, "Delete", Toast.LENGTH_SHORT).show();
                        }
                    });
                    mRecyclerView.setAdapter(adapter);

                } else {
                    // Nothing in this fragment hides the empty-state layout again once it is
                    // shown.
                    allQuestionNoFound.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure only the spinner is hidden; no message is shown and the
                // list keeps its previous contents.
                pb.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attached Context so it is available before onActivityCreated runs.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the bottom navigation hidden in initUi.
        MainActivity.getInstance().mBottomNav.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
