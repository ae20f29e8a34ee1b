package com.teltero.teltero.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.teltero.teltero.MainActivity;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.FaqAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.PaginationScrollListener;
import com.teltero.teltero.holder.AllFaq;
import com.teltero.teltero.model.Faq;
import com.teltero.teltero.utils.AppConstant;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Lists FAQ entries page by page. The search field filters the entries already loaded, and
 * logged-in users get a button to ask a new question.
 */
public class FrequentlyQuestion extends BaseFragment {

    private static final int PAGE_START = 1;
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Typeface nirMalaRegular, nirMalaBold;
    private ProgressBar pb;
    private RecyclerView mRecyclerView;
    private FaqAdapter adapter;
    private TextView btnQuestion, not_found;
    private RelativeLayout allQuestionNoFound;
    /**
     * The entries the list shows: the adapter's own list, which its search filter narrows. Each
     * response refills it with loadedList, and initUi clears it before the first request.
     */
    private ArrayList<Faq> tempList = new ArrayList<>();
    /**
     * Holds every page loaded so far, whatever the search shows.
     */
    private ArrayList<Faq> loadedList = new ArrayList<>();
    /**
     * The search last typed into this list, which a later page is filtered with too.
     */
    private String searchText = "";
    private AllFaq allResponse;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Starts at PAGE_START and goes up by one on each load-more trigger, and down by one when that
     * page's request fails. It goes back to PAGE_START once it passes the server's last page.
     */
    private int currentPage = PAGE_START;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.all_question, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        initUi();
    }
    private void initUi() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().hide();

        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");

        final Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.search_menu);
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(getResources().getString(R.string.ask_question));
        // The bottom navigation stays hidden while this screen is shown; onDetach makes it visible
        // again.
        if (MainActivity.getInstance().mBottomNav != null) {
            MainActivity.getInstance().mBottomNav.setVisibility(View.GONE);
        }

        //*******  Recycler View **********/
        pb = getView().findViewById(R.id.pbAllQuestion);
        mRecyclerView = getView().findViewById(R.id.rcvAllQuestion);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        allQuestionNoFound = getView().findViewById(R.id.allQuestionNoFound);
        not_found = getView().findViewById(R.id.not_found);
        btnQuestion = getView().findViewById(R.id.btnQuestion);

        not_found.setTypeface(nirMalaRegular);
        btnQuestion.setTypeface(nirMalaBold);

       // The search item comes from the search_menu inflated onto the toolbar above, so
       // inflateMenu must run before this lookup.
       SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(getResources().getColor(android.R.color.black));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter is null until a page with data arrives, so typing earlier filters
                // nothing.
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                    searchText = newText;
                }
                return false;
            }
        });

        // A missing TOKEN reads as the empty default, so users without a stored token never see
        // the ask-question button.
        if (!TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
            btnQuestion.setVisibility(View.VISIBLE);
        } else {
            btnQuestion.setVisibility(View.GONE);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        btnQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Question usersQuestion = new Question();
                bundle.putString("QUESTION_TYPE", "NEW");
                usersQuestion.setArguments(bundle);
                getActivity().overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                // Opens the question screen in "NEW" mode.
                myCommunicator.setContentFragment(usersQuestion, true);
            }
        });

        // Clearing here keeps a recreated view from showing earlier entries twice; the search text
        // the recreated view gets back must not filter into it through the old adapter.
        tempList.clear();
        loadedList.clear();
        searchText = "";
        adapter = null;

        mRecyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Setting isLoading before the delayed request stops the scroll listener from
                // triggering another page meanwhile. A response with data sets it back to false,
                // and so does a failed request, which also takes the page back.
                isLoading = true;
                currentPage += 1;
                Log.e("Rest currentPage", "" + currentPage);
                // This check reads last_page from the previous response, so a first page must
                // already be loaded. For example, with last_page 3 the pages requested are 2 and
                // 3; when currentPage reaches 4, it resets to 1 and isLastPage stops further
                // loads.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //calling the api
                        if (currentPage <= allResponse.getLast_page()) {
                            getAllFaq(currentPage);
                        } else {
                            currentPage = PAGE_START;
                            isLastPage = true;
                        }
                    }
                }, 100);
            }

            @Override
            public int getTotalPageCount() {
                return allResponse.getLast_page();
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        if (AppConstant.isOnline(context)) {
            // The first request always asks for PAGE_START.
            currentPage = PAGE_START;
            isLastPage = false;
            isLoading = false;
            getAllFaq(currentPage);
        } else {
            AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
        }
    }

    private void getAllFaq(int page) {
        pb.setVisibility(View.VISIBLE);
        // Scalars is registered before Gson, so Retrofit tries it first when picking a converter
        // for a type.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();

        Call<JsonObject> jsonObjectCall = retrofit.create(ApiService.class).getAllFaq(page);
        jsonObjectCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                JsonObject jsonObject = response.body();

                if (response.code() == 200) {
                    // This round-trips the JsonObject through a JSON string to map it onto AllFaq.
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    String jsonResponce = gson.toJson(jsonObject);
                    allResponse = new Gson().fromJson(jsonResponce, AllFaq.class);

                    if (allResponse.getData().size() > 0) {
                        allQuestionNoFound.setVisibility(View.GONE);
                        isLoading = false;
                        loadedList.addAll(allResponse.getData());
                        tempList.clear();
                        tempList.addAll(loadedList);
                        // Each page builds a new adapter over every entry loaded so far, so that
                        // the search covers them all. A later page keeps the list where it was
                        // scrolled (swapAdapter keeps the shown rows' positions) and the search
                        // typed before it.
                        adapter = new FaqAdapter(context, tempList, new FaqAdapter.MyAdapterListener() {
                            @Override
                            public void itemClick(View v, int position) {
                                FaqDetails faqDetails = new FaqDetails();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("FAQ_DETAILS", tempList.get(position - 1));
                                faqDetails.setArguments(bundle);
                                myCommunicator.setContentFragment(faqDetails, true);
                            }
                        });
                        mRecyclerView.swapAdapter(adapter, false);
                        adapter.notifyDataSetChanged();
                        adapter.getFilter().filter(searchText);
                    } else {
                        // A page with no entries shows the not-found layout.
                        allQuestionNoFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The page can be asked for again by the next scroll.
                    isLoading = false;
                    currentPage = page - 1;
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure the progress bar is hidden, the page can be asked for again by the
                // next scroll, and the connection error is shown.
                pb.setVisibility(View.GONE);
                isLoading = false;
                currentPage = page - 1;
                AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
            }
        });

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Shows the bottom navigation again after initUi hid it.
        MainActivity.getInstance().mBottomNav.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
