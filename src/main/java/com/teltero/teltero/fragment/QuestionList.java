package com.teltero.teltero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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
import com.teltero.teltero.MainActivity;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.AdminQuestionAdapter;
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
 * Paged list of questions with a text filter. It hides the bottom navigation while attached and
 * shows it again in onDetach.
 */
public class QuestionList extends BaseFragment {
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private int width;
    private Typeface nirMalaBold;
    private Typeface nirMalaRegular;

    private TextView not_found;
    private ProgressBar pb;
    private RelativeLayout allVideoNoFound;

    private RecyclerView mRecyclerView;
    private AdminQuestionAdapter adapter;

    private AllFaq allResponse;
    /**
     * The questions the list shows: the adapter's own list, which its search filter narrows.
     */
    private ArrayList<Faq> tempList = new ArrayList<>();
    /**
     * Every question of the pages loaded so far, whatever the search shows.
     */
    private ArrayList<Faq> loadedList = new ArrayList<>();
    /**
     * The search last typed into this list, which a later page is filtered with too.
     */
    private String searchText = "";

    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Pages are numbered from 1.
     */
    private static final int PAGE_START = 1;
    private int currentPage = PAGE_START;

    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.all_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        bundle = getArguments();
        initUi();
    }

    private void initUi() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar supportActionBar = activity.getSupportActionBar();
        supportActionBar.hide();

        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        // Get width and height
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Half the screen width in pixels is passed to the adapter, e.g. 1080 px gives 540.
        width = metrics.widthPixels / 2;

        // View Interaction
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // The search menu is inflated into this fragment's own toolbar because the activity's
        // action bar is hidden.
        toolbar.inflateMenu(R.menu.search_menu);
        toolbar.getNavigationIcon().setColorFilter (BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(getResources().getString(R.string.question_list));

        /*=================================================
         * Getting the instance of MainActivity and
         * Hide bottom nav btn
         =================================================*/
        if (MainActivity.getInstance().mBottomNav!= null) {
            MainActivity.getInstance().mBottomNav.setVisibility(View.GONE);
        }

        //View Interaction with action==============================

        pb = getView().findViewById(R.id.pbAllVideo);
        mRecyclerView = getView().findViewById(R.id.rcvAllVideoType);

        // No of column of Layout in Recycler View
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Clearing here keeps pages from an earlier view from being added to a fresh load; the
        // search text the recreated view gets back must not filter into it through the old adapter.
        tempList.clear();
        loadedList.clear();
        searchText = "";
        adapter = null;
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // isLoading is set before the delayed request so the listener does not ask again
                // meanwhile. It is cleared when a page with items arrives, or when the request
                // fails, which also takes the page back.
                isLoading = true;
                currentPage += 1;
                Log.e("Rest currentPage", "" + currentPage);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check uses last_page from the latest response. Example: with
                        // last_page 3, pages 2 and 3 are fetched. Page 4 is over the limit, so
                        // currentPage goes back to 1 and isLastPage stops further loading.
                        if (currentPage <= allResponse.getLast_page()) {
                            getQuestion(pref.getString("ACCESS_TOKEN", ""), currentPage);
                        } else {
                            currentPage = 1;
                            isLastPage = true;
                        }
                    }
                }, 100);
            }

            @Override
            public int getTotalPageCount() {
                // The total comes from the latest response, so it follows any change in last_page.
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

        allVideoNoFound = getView().findViewById(R.id.allVideoNoFound);
        not_found = getView().findViewById(R.id.not_found);
        not_found.setTypeface(nirMalaRegular);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(getResources().getColor(android.R.color.black));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling. Filtering
                // already happens as the user types.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    // The filter runs on the adapter built for the most recent page, which holds
                    // every page loaded so far.
                    adapter.getFilter().filter(newText);
                    searchText = newText;
                }
                return false;
            }
        });

        // Check Internet
        if (AppConstant.isOnline(context)) {
            // The first load always starts from page 1, with paging open again.
            currentPage = PAGE_START;
            isLastPage = false;
            isLoading = false;
            getQuestion(pref.getString("ACCESS_TOKEN", ""), currentPage);
        } else {
            AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
        }
    }

    // Question
    private void getQuestion(String access_token, int page) {
        pb.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // prepare call in Retrofit 2.0
        ApiService api = retrofit.create(ApiService.class);
        Call<JsonObject> callback = api.getQuestion(access_token, page);

        // asynchronous call
        callback.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);

                JsonObject body = response.body();
                // A missing body ends the callback with the spinner already hidden; the page can
                // be asked for again by the next scroll.
                if (body == null) {
                    isLoading = false;
                    currentPage = page - 1;
                    return;
                }
                JsonObject original = body.get("original").getAsJsonObject();
                Log.e("response<<", new GsonBuilder().serializeNulls().create().toJson(original));
                if (response.code() == 200) {
                    // "original" is written back to JSON with nulls kept, then read into AllFaq.
                    allResponse = new Gson().fromJson(new GsonBuilder().serializeNulls().create().toJson(original), AllFaq.class);

                    int data = allResponse.getData().size();
                    if (data > 0) {
                        allVideoNoFound.setVisibility(View.GONE);
                        isLoading = false;

                        // Pages pile up in loadedList. Each page builds a new adapter over the whole
                        // list so far, so that the search covers it. A later page keeps the list
                        // where it was scrolled (swapAdapter keeps the shown rows' positions) and
                        // the search typed before it.
                        loadedList.addAll(allResponse.getData());
                        tempList.clear();
                        tempList.addAll(loadedList);
                        adapter = new AdminQuestionAdapter(context, width, tempList, new AdminQuestionAdapter.MyAdapterListener() {
                            @Override
                            public void itemClick(View view, int position) {
                                // Click positions are one ahead of tempList indexes, e.g. position
                                // 1 opens the first question.
                                Faq faq = tempList.get(position - 1);
                                QwAnswerDetails qwAnswerDetails = new QwAnswerDetails();

                                Bundle bundle = new Bundle();
                                // The details screen reads the question from "QWA_DETAILS".
                                bundle.putParcelable("QWA_DETAILS", faq);
                                qwAnswerDetails.setArguments(bundle);
                                myCommunicator.setContentFragment(qwAnswerDetails, true);
                            }
                        });

                        mRecyclerView.swapAdapter(adapter, false);
                        adapter.notifyDataSetChanged();
                        adapter.getFilter().filter(searchText);
                    } else {
                        // Any page with no items shows the no-results view and leaves isLoading
                        // unchanged.
                        allVideoNoFound.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure hides the spinner, lets the next scroll ask for the page
                // again and shows the connection error.
                pb.setVisibility(View.GONE);
                isLoading = false;
                currentPage = page - 1;
                AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Shows the bottom navigation again, undoing the hide in initUi.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        /*=================================================
         * Getting the instance of MainActivity and
         * Show bottom nav btn
         =================================================*/
        MainActivity.getInstance().mBottomNav.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
